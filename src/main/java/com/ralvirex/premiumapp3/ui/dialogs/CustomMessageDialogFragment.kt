package com.ralvirex.premiumapp3.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_MESSAGE_DIALOG
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The app's message dialog (title, message, button: string resources). MainActivity holds one
 * instance, gives it its fragment manager and keeps it on the Bus while started; each
 * EVENT_UI_SHOW_MESSAGE_DIALOG shows it unless it is already showing; one posted while no screen was
 * started is sticky and shows when the dialog registers.
 */
class CustomMessageDialogFragment : DialogFragment() {
    enum class DialogStyle { ONE_BUTTON, TWO_BUTTONS }

    companion object {
        const val TAG = "CustomMessageDialogFragment"
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val BUTTON = "button"
        private const val STYLE = "style"
    }

    /** Where the dialog shows itself; set by MainActivity. */
    var hostManager: FragmentManager? = null

    private var title = 0
    private var message = 0
    private var button = 0
    private var style = DialogStyle.ONE_BUTTON

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun handle(event: EVENT_UI_SHOW_MESSAGE_DIALOG) {
        // Removed first, so a sticky event is used once even when it is then dropped below for
        // lack of a manager or because the dialog is already showing.
        Bus.removeSticky(event)
        val fm = hostManager ?: return
        // Skipped while already added or after the host has saved its state, since committing the
        // show then throws.
        if (isAdded || fm.isStateSaved) return
        title = event.title
        message = event.message
        button = event.button
        style = event.dialogStyle
        show(fm, TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            title = it.getInt(TITLE)
            message = it.getInt(MESSAGE)
            button = it.getInt(BUTTON)
            // Restored by ordinal as written by onSaveInstanceState, so reordering DialogStyle
            // changes what a restored dialog shows.
            style = DialogStyle.values()[it.getInt(STYLE)]
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(TITLE, title)
        outState.putInt(MESSAGE, message)
        outState.putInt(BUTTON, button)
        outState.putInt(STYLE, style.ordinal)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        // Zero means no resource: no title or message is set for it.
        if (title != 0) builder.setTitle(title)
        if (message != 0) builder.setMessage(message)
        // Both buttons only dismiss; with no button resource the positive one reads OK.
        builder.setPositiveButton(if (button != 0) button else android.R.string.ok) { _, _ -> dismiss() }
        if (style == DialogStyle.TWO_BUTTONS) builder.setNegativeButton(android.R.string.cancel) { _, _ -> dismiss() }
        return builder.create()
    }
}
