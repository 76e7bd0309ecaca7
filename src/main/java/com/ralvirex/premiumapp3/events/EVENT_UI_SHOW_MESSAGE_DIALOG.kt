package com.ralvirex.premiumapp3.events

import androidx.annotation.StringRes
import com.ralvirex.premiumapp3.ui.dialogs.CustomMessageDialogFragment
import com.ralvirex.premiumapp3.utils.Bus

/**
 * A message dialog with a title, a message and a button, all string resources. Posts itself on the bus when built,
 * sticky: one posted while no screen is started is kept until a screen's message dialog registers and takes it.
 */
class EVENT_UI_SHOW_MESSAGE_DIALOG(@StringRes val title: Int, @StringRes val message: Int, @StringRes val button: Int, val dialogStyle: CustomMessageDialogFragment.DialogStyle = CustomMessageDialogFragment.DialogStyle.ONE_BUTTON) {
    init {
        // A sticky event stays on the bus until it is removed. A handler that does not remove it
        // gets it again each time a subscriber registers, so the dialog shows again.
        Bus.postSticky(this)
    }
}
