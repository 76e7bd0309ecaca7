/*
 * Routes screen changes, dialogs, outside intents and picked profile pictures to whichever
 * MainActivity is attached. Most public calls go through onMain, which posts to the main thread
 * and runs the block only if an activity is attached and is neither finishing nor destroyed, so a
 * call with no usable activity is dropped, not queued. show replaces the fragment in
 * fragmentContainer, either clearing the back stack for a root screen or stacking on top.
 * showDialog keeps one tracked AlertDialog and dismisses the previous one first. Camera picking
 * takes two calls: showCameraOptions stores uploadPickedImage and onImagePicked later reads it.
 */
package com.ralvirex.premiumapp3.services

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_IMAGE
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_TOAST
import com.ralvirex.premiumapp3.feeddata.GetTravelProgramContent
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment
import com.ralvirex.premiumapp3.ui.fragments.BookingFragment
import com.ralvirex.premiumapp3.ui.fragments.PlaceBookingFragment
import com.ralvirex.premiumapp3.ui.fragments.TravelProgramFragment
import com.ralvirex.premiumapp3.ui.fragments.TravelProgramQuestionsFragment
import com.ralvirex.premiumapp3.ui.fragments.UserProfileFragment
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import com.ralvirex.premiumapp3.utils.UiUtility

/**
 * Shows screens and dialogs in the current MainActivity (one instance, from Koin). Callable from
 * any thread: the work is posted to the main thread and dropped when no activity can show it.
 */
class PresentationController {
    /**
     * showAddCard picks its message from this: TravelCard gets the travel text and every other
     * case gets the general card text.
     */
    enum class UseCase { TravelCard, Booking }

    companion object {
        private const val LOG_TAG = "PresentationController"

        /**
         * JvmStatic lets Java call these as static methods with the controller passed in; each one
         * only fixes the kind label and delegates, and value is used only in the log line.
         */
        @JvmStatic
        fun onPrimaryTaskFailed(controller: PresentationController, value: Int, exception: Exception) =
            controller.taskFailed("primary", value, exception)

        @JvmStatic
        fun onSecondaryTaskFailed(controller: PresentationController, value: Int, exception: Exception) =
            controller.taskFailed("secondary", value, exception)

        @JvmStatic
        fun onPrimaryTaskCanceled(controller: PresentationController, value: Int) =
            controller.taskCanceled("primary", value)

        @JvmStatic
        fun onSecondaryTaskCanceled(controller: PresentationController, value: Int) =
            controller.taskCanceled("secondary", value)
    }

    /** Set by MainActivity in onCreate, cleared in its onDestroy; a dialog of an earlier activity no longer counts as showing. */
    @Volatile
    var activity: MainActivity? = null
        set(value) {
            // Identity check, so assigning the same activity again keeps the tracked dialog; a
            // replaced dialog is only forgotten here, not dismissed.
            if (value !== field) dialog = null
            field = value
        }

    /**
     * Bound to the main looper, so posted blocks run on the UI thread whichever thread posted
     * them.
     */
    private val main = Handler(Looper.getMainLooper())
    private var dialog: AlertDialog? = null
    /**
     * Starts true and is overwritten only when an item in the camera chooser is tapped; cancelling
     * the chooser keeps the earlier value.
     */
    private var uploadPickedImage = true

    private fun onMain(block: (MainActivity) -> Unit) {
        main.post {
            // activity is read when the block runs, not when it is posted, so an activity that
            // replaced the old one in between gets the work.
            activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let(block)
        }
    }

    private fun taskFailed(kind: String, value: Int, exception: Exception) {
        CrashlyticsController.log(LOG_TAG, "The $kind task ($value) failed: ${exception.message}")
        CrashlyticsController.recordException(exception)
        // The failure is always logged and recorded; the toast is sent only while an activity is
        // attached.
        if (activity != null) EVENT_UI_SHOW_TOAST(R.string.shell_task_failed_title, R.string.please_try_again)
    }

    private fun taskCanceled(kind: String, value: Int) {
        CrashlyticsController.log(LOG_TAG, "The $kind task ($value) was cancelled")
        if (activity != null) EVENT_UI_SHOW_TOAST(R.string.shell_task_cancelled_title, R.string.shell_task_cancelled_message)
    }

    //####################################  screens  ####################################

    private fun show(fragment: BaseFragment<*>, addToBackStack: Boolean) = onMain { a ->
        val fm = a.supportFragmentManager
        // Committing after the state is saved throws IllegalStateException, so the request is
        // dropped instead.
        if (fm.isStateSaved) return@onMain
        if (!addToBackStack) {
            // A root screen already there (perhaps under stacked ones) is kept as it is.
            if (fm.findFragmentByTag(fragment.fragmentTag) != null) return@onMain
            // Pops every back stack entry, so the new root ends up alone; for example, Booking
            // shown over a stacked UserProfile removes UserProfile first.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        a.closeDrawer()
        fm.beginTransaction().replace(R.id.fragmentContainer, fragment, fragment.fragmentTag).apply {
            // The entry takes the fragment's tag as its name, the same tag used for the replace.
            if (addToBackStack) addToBackStack(fragment.fragmentTag)
        }.commit()
    }

    /**
     * Login and Booking are root screens that reset the stack; the other screens stack on top and
     * can be left with finish.
     */
    fun showLogin() = show(LoginPageFragment(), false)

    fun showBooking() = show(BookingFragment(), false)

    fun showPlaceBooking() = show(PlaceBookingFragment(), true)

    fun showTravelProgramFragment() = show(TravelProgramFragment(), true)

    fun showTravelProgramQuestionsFragment(content: GetTravelProgramContent) =
        show(TravelProgramQuestionsFragment.newInstance(content), true)

    fun showUserProfile() = show(UserProfileFragment(), true)

    /**
     * Reads on the caller's thread without posting and returns null when no activity is attached.
     */
    fun findFragmentByTag(tag: String): Fragment? = activity?.supportFragmentManager?.findFragmentByTag(tag)

    /**
     * True if either the activity's own message dialog fragment is added or the dialog tracked
     * here is still showing.
     */
    fun isMessageDialogShowing(): Boolean =
        activity?.messageDialog?.isAdded == true || dialog?.isShowing == true

    /** Leaves the current screen: pops it when one is stacked, otherwise closes the app. */
    fun finish() = onMain { a ->
        val fm = a.supportFragmentManager
        // popBackStack is queued rather than immediate; with no stacked screen, or with the state
        // already saved, the activity itself is finished.
        if (fm.backStackEntryCount > 0 && !fm.isStateSaved) fm.popBackStack() else a.finish()
    }

    fun drawerLockClosedDelayed(delayMs: Long) {
        // Skips onMain, so there is no finishing or destroyed check; the activity is read only
        // when the delay ends.
        main.postDelayed({ activity?.lockDrawerClosed() }, delayMs)
    }

    //####################################  dialogs  ####################################

    private fun showDialog(build: AlertDialog.Builder.() -> Unit) = onMain { a ->
        dialog?.dismiss()
        // The builder block runs first and show() follows, so dialog always holds the latest
        // dialog shown.
        dialog = AlertDialog.Builder(a).apply(build).show()
    }

    private fun showMessage(title: CharSequence, message: CharSequence) = showDialog {
        setTitle(title)
        setMessage(message)
        setPositiveButton(android.R.string.ok, null)
    }

    /**
     * Uses the application context, so it works with no activity attached; args fill the format
     * placeholders in the resource.
     */
    private fun string(id: Int, vararg args: Any): String = ApplicationInstance.context.getString(id, *args)

    fun showAboutFragment() {
        // The app name resource stands in when no title is set.
        val title = SettingsController.appTitle ?: string(R.string.premium_app_name)
        val lines = listOf(
            SettingsController.appTagLine, SettingsController.businessAddress, SettingsController.email,
            SettingsController.taxiServiceTelephoneNumber, SettingsController.website
        ).filter { !it.isNullOrBlank() }
        // Null and blank entries are left out and the rest joined one per line; with none left,
        // the generic about text is shown, formatted with the title.
        showMessage(title, lines.joinToString("\n").ifEmpty { string(R.string.shell_about_message, title) })
    }

    fun showMinimumRequirementsFragment() =
        showMessage(string(R.string.shell_menu_minimum_requirements), string(R.string.shell_minimum_requirements_message))

    fun callTelephoneNumber() {
        val number = SettingsController.taxiServiceTelephoneNumber
        // Null or blank gives a toast and no intent.
        if (number.isNullOrBlank()) {
            EVENT_UI_SHOW_TOAST(R.string.shell_menu_call, R.string.shell_no_telephone_number)
            return
        }
        // ACTION_DIAL only fills in the dialer without placing a call; Uri.encode escapes
        // characters such as '#' that would break the tel: URI.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${Uri.encode(number)}")))
    }

    fun showDataUsage() {
        // The elvis falls back only on null: a blank privacyURL is kept and ends in the toast
        // below, even when termsURL is set.
        val link = SettingsController.privacyURL ?: SettingsController.termsURL
        if (link.isNullOrBlank()) {
            EVENT_UI_SHOW_TOAST(R.string.shell_data_usage_title, R.string.shell_no_data_usage_link)
            return
        }
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    private fun startActivity(intent: Intent) = onMain { a ->
        try {
            a.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsController.recordException(e)
            // Raised when no installed app can handle the intent; the user gets a toast instead of
            // a crash.
            EVENT_UI_SHOW_TOAST(R.string.shell_no_app_title, R.string.please_try_again)
        }
    }

    /** Camera or gallery; the picture is shown (EVENT_PROFILE_IMAGE) and, when [upload], uploaded at once. */
    fun showCameraOptions(upload: Boolean) = showDialog {
        setTitle(R.string.shell_camera_title)
        setItems(arrayOf(string(R.string.shell_camera), string(R.string.shell_gallery))) { _, which ->
            uploadPickedImage = upload
            val a = activity ?: return@setItems
            // Index 0 is the first array entry, the camera; any other index opens the gallery.
            if (which == 0) a.takePicture(UiUtility.imageURI()) else a.pickImage()
        }
        setNegativeButton(android.R.string.cancel, null)
    }

    /** Called by MainActivity with the picture taken or chosen (null when none). */
    fun onImagePicked(uri: Uri?) {
        // With no activity the picture is dropped silently, with no toast.
        val a = activity ?: return
        // A stream that fails to open, an exception, or data BitmapFactory cannot decode each
        // leave bitmap null; exceptions are also recorded.
        val bitmap = uri?.let {
            try {
                a.contentResolver.openInputStream(it)?.use { input -> BitmapFactory.decodeStream(input) }
            } catch (e: Exception) {
                CrashlyticsController.recordException(e)
                null
            }
        }?.let { scaleToProfileSize(it) }
        if (bitmap == null) {
            // A null uri means nothing was taken or chosen, so no error is shown.
            if (uri != null) EVENT_UI_SHOW_TOAST(R.string.error_profile_image, R.string.please_try_again)
            return
        }
        EVENT_PROFILE_IMAGE(bitmap)
        // The scaled bitmap is uploaded, the same one sent with EVENT_PROFILE_IMAGE.
        if (uploadPickedImage) ProfileController.uploadPassengerImage(bitmap)
    }

    private fun scaleToProfileSize(bitmap: Bitmap): Bitmap {
        val maxWidth = SettingsController.userProfileImageWidth
        val maxHeight = SettingsController.userProfileImageHeight
        // A limit of zero or less turns scaling off, and an image already inside both limits is
        // returned as the same instance.
        if (maxWidth <= 0 || maxHeight <= 0 || (bitmap.width <= maxWidth && bitmap.height <= maxHeight)) return bitmap
        // The smaller ratio keeps the aspect ratio: 1000x500 into 200x200 gives min(0.2, 0.4) =
        // 0.2, so 200x100.
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        // coerceAtLeast(1) keeps a very thin image from reaching a zero side, which
        // createScaledBitmap rejects; 2000x1 at 0.1 gives 0, raised to 1.
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }

    fun showCV2Request(length: Int, callback: (String) -> Unit) = showDialog {
        // context here is the builder's, which is the activity passed to AlertDialog.Builder.
        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            // The filter caps how much can be typed, not the minimum, so the callback can get
            // fewer digits or an empty string.
            filters = arrayOf(InputFilter.LengthFilter(length))
        }
        setTitle(R.string.shell_cv2_title)
        setMessage(string(R.string.shell_cv2_message, length))
        setView(input)
        // The callback runs only on OK; cancel, back or a tap outside never call it.
        setPositiveButton(android.R.string.ok) { _, _ -> callback(input.text.toString()) }
        setNegativeButton(android.R.string.cancel, null)
    }

    fun showMeetingPointFragment() = showDialog {
        setTitle(R.string.shell_meeting_point_title)
        setMessage(R.string.shell_meeting_point_message)
        // Continue stacks PlaceBookingFragment through the usual onMain path.
        setPositiveButton(R.string.shell_continue) { _, _ -> showPlaceBooking() }
        setNegativeButton(android.R.string.cancel, null)
    }

    fun showConfirmPickupFragment() = showDialog {
        setTitle(R.string.shell_confirm_pickup_title)
        setMessage(R.string.shell_confirm_pickup_message)
        setPositiveButton(R.string.shell_confirm) { _, _ -> showPlaceBooking() }
        setNegativeButton(android.R.string.cancel, null)
    }

    fun showPayAtEndDialogFragment() = showDialog {
        setTitle(R.string.shell_pay_at_end_title)
        setMessage(R.string.shell_pay_at_end_message)
        setPositiveButton(android.R.string.ok, null)
        // Runs on any dismissal, including back, a tap outside, or showDialog replacing this
        // dialog with another.
        setOnDismissListener {
            PreferencesController.setPayAtEndDismissedOnce(true)
            BookingController.payAtEndDismissed()
        }
    }

    fun showRideOnUsDialogFragment() = showDialog {
        // Runs while the builder is applied, before the dialog shows, so the reward counts as
        // shown whatever the user picks.
        BookingController.setRewardPoppedUp()
        setTitle(R.string.shell_ride_on_us_title)
        setMessage(R.string.shell_ride_on_us_message)
        setPositiveButton(R.string.shell_use_reward) { _, _ ->
            BookingController.useReward = true
            BookingController.searchOffers()
        }
        setNegativeButton(R.string.shell_not_now, null)
    }

    fun showAddCard(useCase: UseCase) = showDialog {
        setTitle(R.string.shell_add_card_title)
        setMessage(if (useCase == UseCase.TravelCard) R.string.shell_add_card_travel_message else R.string.shell_add_card_message)
        setPositiveButton(android.R.string.ok, null)
    }
}
