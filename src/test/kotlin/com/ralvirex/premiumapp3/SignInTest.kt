/*
 * Drives the login page of a launched MainActivity through each sign-in route (phone number with a
 * texted code, email and password, a social account), plus the dial-code picker, the terms link,
 * back navigation and refused input. Helpers find dialogs through Robolectric's ShadowDialog, walk
 * a dialog's view tree for its EditText fields, fill them and press the positive button. Results
 * are checked through the requests the test server recorded. Most tests take a request count first
 * and compare against it later, so only requests made after that point count. Tests that change
 * server preferences or OAuth tokens restore them in finally blocks.
 */
package com.ralvirex.premiumapp3

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.mikepenz.iconics.view.IconicsImageView
import com.ralvirex.oauthstandin.OAuthSignIn
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.services.PushTokenProvider
import com.ralvirex.premiumapp3.services.ServiceController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.BookingFragment
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Sign-in, with push registration, from the login page's own views against the server stand-in. */
class SignInTest : AppTestBase() {
    /**
     * Alice's number in international form; typeNumber enters it in national form, and the tests
     * expect the app to send this form to the server, which also keys lastOtpCode by it.
     */
    private val alice = "+447400123456"

    /**
     * Runs after each test, so a sign-in in one test does not leave the next test starting signed
     * in.
     */
    @After
    fun signOut() = ProfileController.logOut()

    /**
     * Returns only once the login fragment's tag is found, so callers can look up its views
     * straight away.
     */
    private fun loginPage(): MainActivity = launch().also { it.waitForFragment(LoginPageFragment.FRAGMENT_TAG) }

    /** The next dialog shown after [before]. */
    private fun nextDialog(before: Dialog?): AlertDialog {
        // Compared by identity with the previous dialog, because ShadowDialog only keeps the
        // latest one; a new dialog is a different object that is showing, and with before null any
        // showing dialog passes.
        waitUntil("a dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        // The cast holds for every dialog these tests wait for; any other dialog type would throw
        // ClassCastException here.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Reads the alert's standard message view; the !! throws on a dialog without one, such as a
     * form.
     */
    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * Pre-order, depth-first flattening: the view itself, then each child's subtree in child
     * order, so list order follows layout order.
     */
    private fun View.tree(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } }.orEmpty())

    /**
     * The reified type lets the filter keep only views of T from the flattened tree.
     */
    private inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

    /**
     * Searches the whole window decor, so fields inside a custom view set on the alert are found,
     * in layout order.
     */
    private fun AlertDialog.fields() = window!!.decorView.all<EditText>()

    private fun AlertDialog.submit(vararg values: String) {
        // zip stops at the shorter list: extra fields stay untouched and extra values are dropped,
        // so one code fills a one-field dialog.
        fields().zip(values).forEach { (field, value) -> field.setText(value) }
        // Clicks the positive button as a user would, so the dialog's own listener does the
        // submitting.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun MainActivity.typeNumber(number: String): EditText {
        // Types only once the field is enabled, so the number goes into the live input; the field
        // is returned so callers can fire editor actions on it.
        waitUntil("the country codes") { view(R.id.telephoneInput).isEnabled }
        return (view(R.id.telephoneInput) as EditText).apply { setText(number) }
    }

    /** Types Alice's number, taps Continue and returns the code dialog. */
    private fun MainActivity.askForAlicesCode(): AlertDialog {
        // National form with a leading 0; combined with the UK dial code, which
        // dialCodePickerTermsAndBack restores, it is expected to become alice's number.
        typeNumber("07400 123456")
        // Continue's enabled state depends on the country codes being ready, as
        // continueWaitsForTheCountryCodes shows.
        waitUntil("Continue enabled") { view(R.id.loginContinue).isEnabled }
        view(R.id.loginContinue).performClick()
        // null, because in these tests the code dialog is the page's first dialog.
        return nextDialog(null)
    }

    private fun MainActivity.assertSignedIn(registrationsBefore: Int) {
        // Reaching the booking fragment is taken as signed in; the push registration can come
        // after, so it is waited for separately.
        waitForFragment(BookingFragment.FRAGMENT_TAG)
        // Compared with the count taken before sign-in, so only a registration from this sign-in
        // passes.
        waitUntil("the push token registered") { requestsTo("RegisterDeviceForNotifications").size > registrationsBefore }
        // The last registration must carry this install's token, read from the same provider the
        // app uses.
        assertEquals(PushTokenProvider.token, requestsTo("RegisterDeviceForNotifications").last().body!!["deviceToken"].asString)
    }

    @Test
    fun phoneNumberAndTextedCodeSignIn() {
        val activity = loginPage()
        // Taken before signing in, as assertSignedIn's baseline.
        val registrations = requestsTo("RegisterDeviceForNotifications").size
        // Reads the code the server issued for alice, so the test enters exactly what she would
        // receive.
        activity.askForAlicesCode().submit(server.lastOtpCode(alice)!!)
        activity.assertSignedIn(registrations)
        // The confirmation carries the number in international form, built from the dial code and
        // the typed national number.
        assertEquals(alice, requestsTo("ConfirmOTPCode").last().body!!["telephone"].asString)
    }

    @Test
    fun emailSignInRefusesAWrongPasswordAndAcceptsTheRightOne() {
        // Lets the first start finish before the server's preference is switched; loginPage below
        // launches the page again with phone sign-in off.
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // Changes only the server's answer; the app sees it when it next fetches preferences,
        // which the next line forces.
        server.setPreference("EnablePhoneLogin", false)
        try {
            SettingsController.sendGetAppPreferences()
            // Waits for the load to finish and the setting to flip, so the page built next has
            // phone sign-in off.
            waitUntil("phone sign-in off") { ServiceController.preferencesLoaded && !SettingsController.isPhoneSignInEnabled }
            val activity = loginPage()
            // With phone sign-in off, the whole telephone area is gone, not just disabled.
            assertEquals(View.GONE, activity.view(R.id.loginTelephoneContainer).visibility)
            val registrations = requestsTo("RegisterDeviceForNotifications").size
            activity.view(R.id.continueWithEmail).performClick()
            val form = nextDialog(null)
            // The first submit is refused; the second, with the other password, is accepted.
            form.submit("alice@example.com", "Sunflower#41")
            // The form is passed so the refusal is told apart from it.
            val refusal = nextDialog(form)
            assertEquals("The email or password is not correct.", refusal.message())
            // Dismissed so the page can be used again for the second attempt.
            refusal.dismiss()

            activity.view(R.id.continueWithEmail).performClick()
            val again = nextDialog(refusal)
            // The second field in view-tree order is the password.
            val password = again.fields()[1]
            // single(): the form holds exactly one icon view, the show-password toggle.
            again.window!!.decorView.all<IconicsImageView>().single().performClick()
            // Exact equality, so after the toggle no password variation flag may remain on the
            // input type.
            assertEquals(InputType.TYPE_CLASS_TEXT, password.inputType)
            again.submit("alice@example.com", "Sunflower#42")
            activity.assertSignedIn(registrations)
        } finally {
            // Restored even on failure, so later tests get phone sign-in back.
            server.setPreference("EnablePhoneLogin", true)
        }
    }

    @Test
    fun googleSignInShowsOnlyTheEnabledServicesAndSignsIn() {
        val activity = loginPage()
        // Both visibilities follow the server's preferences: Facebook off, Apple on.
        assertEquals(View.GONE, activity.view(R.id.continueWithFacebook).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.continueWithApple).visibility)
        val registrations = requestsTo("RegisterDeviceForNotifications").size
        // Without a token set, signIn returns null, which the app treats as a cancelled sign-in.
        OAuthSignIn.setAccountToken("Google", "google-token-alice")
        try {
            activity.view(R.id.continueWithGoogle).performClick()
            activity.assertSignedIn(registrations)
        } finally {
            // Cleared in finally so a later Google click again counts as cancelled.
            OAuthSignIn.setAccountToken("Google", null)
        }
        // The account token the sign-in produced is the one forwarded to the server.
        assertEquals("google-token-alice", requestsTo("OAuthLogin").last().body!!["oauthToken"].asString)
    }

    @Test
    fun dialCodePickerTermsAndBack() {
        val activity = loginPage()
        // The empty text only serves typeNumber's wait, so the country list is ready before the
        // picker opens.
        activity.typeNumber("")
        activity.view(R.id.telephoneDialCodeContainer).performClick()
        val picker = nextDialog(null)
        // Labels come from the adapter items' toString, in the form name (+code).
        val items = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() }
        assertTrue(items.size > 200)
        // The index comes from the label, so the test does not depend on where France sits in the
        // list.
        shadowOf(picker.listView).performItemClick(items.indexOf("France (+33)"))
        waitUntil("the French dial code") { (activity.view(R.id.intDialCode) as TextView).text.toString() == "33" }
        val flag = (activity.view(R.id.countryIcon) as ImageView).drawable
        // Robolectric records which resource a drawable came from, so the flag can be matched to
        // the FRANCE entry's resource.
        assertEquals(SettingsController.getCountryEntry("FRANCE")!!.res, shadowOf(flag).createdFromResId)
        // Back to the UK for the tests that follow: the login controller keeps the choice for the process.
        activity.view(R.id.telephoneDialCodeContainer).performClick()
        // Uses the labels from the first opening, which holds as long as the list comes out in the
        // same order each time.
        shadowOf(nextDialog(picker).listView).performItemClick(items.indexOf("United Kingdom (+44)"))
        waitUntil("the UK dial code") { (activity.view(R.id.intDialCode) as TextView).text.toString() == "44" }

        activity.view(R.id.loginTermsText).performClick()
        // The terms text opens a link, and Robolectric records the intent instead of starting
        // another activity.
        waitUntil("the data-usage link opened") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The link is the privacy URL from the loaded settings.
        assertEquals(SettingsController.privacyURL, intent.dataString)

        // Back on the login page finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the page closed") { activity.isFinishing }
    }

    @Test
    fun aWrongNumberTurnsTheFieldRedAndShakesIt() {
        val activity = loginPage()
        // Taken first to show later that nothing reached the server.
        val sent = requestsTo("ConfirmTelephone").size
        // An incomplete number, submitted from the keyboard's Go action instead of the Continue
        // button.
        activity.typeNumber("0770").onEditorAction(EditorInfo.IME_ACTION_GO)
        val red = ContextCompat.getColor(activity, R.color.red)
        // Waited on because the refusal is shown asynchronously.
        waitUntil("the number in red") { (activity.view(R.id.telephoneInput) as EditText).currentTextColor == red }
        val container = activity.view(R.id.loginTelephoneContainer) as MaterialCardView
        assertEquals(red, container.strokeColor)
        // single(): exactly one animation is on the card, a sideways shake.
        assertTrue(shadowOf(container).animations.single() is TranslateAnimation)
        // No new ConfirmTelephone request, so the number is refused on the device.
        assertEquals(sent, requestsTo("ConfirmTelephone").size)
    }

    @Test
    fun aWrongCodeIsRefused() {
        val activity = loginPage()
        val codeDialog = activity.askForAlicesCode()
        // Always differs from the issued code: if that is 000000, 111111 is sent instead.
        codeDialog.submit(if (server.lastOtpCode(alice) == "000000") "111111" else "000000")
        assertEquals("The code is not correct.", nextDialog(codeDialog).message())
        assertFalse(ProfileController.isLoggedIn())
        // The login page is still resumed, so no navigation happened.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(LoginPageFragment.FRAGMENT_TAG)!!.isResumed)
    }

    @Test
    fun aCancelledSocialSignInLeavesThePageAsItWas() {
        val activity = loginPage()
        val oauthLogins = requestsTo("OAuthLogin").size
        // No Apple token is set, so unless the premiumapp3.oauth.Apple property is set, signIn
        // returns null and the sign-in counts as cancelled.
        activity.view(R.id.continueWithApple).performClick()
        Thread.sleep(500)
        // The condition is always true; the call is used only to let queued main-looper work run
        // after the sleep.
        waitUntil("the main looper idle") { true }
        // Not even an error dialog may be shown for a cancel.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(oauthLogins, requestsTo("OAuthLogin").size)
        // The progress overlay must not be left up after the cancel.
        assertFalse(activity.view(R.id.progressOverlay).isShown)
        assertTrue(activity.supportFragmentManager.findFragmentByTag(LoginPageFragment.FRAGMENT_TAG)!!.isResumed)
    }

    @Test
    fun continueWaitsForTheCountryCodes() {
        val activity = loginPage()
        // Only the next GetAppPreferences fails, so the fetch after it can succeed.
        server.failNext("GetAppPreferences", 1)
        // Forces a fresh fetch, which the failure holds up, so the country codes are not ready
        // yet.
        SettingsController.sendGetAppPreferences()
        (activity.view(R.id.telephoneInput) as EditText).setText("07400 123456")
        // Lets the text change reach the page's listeners before the checks.
        waitUntil("the number typed") { true }
        assertFalse(SettingsController.countryCodesReady)
        // Even with a full number typed, Continue stays disabled while the codes are missing.
        assertFalse(activity.view(R.id.loginContinue).isEnabled)
        // Turns enabled once the retried fetch brings the country codes.
        waitUntil("the country codes ready and Continue enabled") { activity.view(R.id.loginContinue).isEnabled }
    }
}
