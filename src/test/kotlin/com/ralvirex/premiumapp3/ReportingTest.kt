/*
 * Checks what the app reports: the screen and action lines AnalyticsController writes to the log,
 * crash-reporting setup, password masking in recorded network bodies, and how Play Services task
 * failures and cancels reach PresentationController and a side sheet. Results are read from
 * Robolectric's captured log by tag and from Bugsee's recorded network events, which are copied
 * under their lock before they are read. The tests compare against a count taken before the
 * action, so entries from earlier steps do not matter.
 */
package com.ralvirex.premiumapp3

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import androidx.core.view.children
import com.bugsee.library.Bugsee
import com.bugsee.library.data.VideoMode
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.gson.JsonParser
import com.ralvirex.premiumapp3.feed.AppPreferences
import com.ralvirex.premiumapp3.services.ControllerFailureListener
import com.ralvirex.premiumapp3.services.PresentationController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.services.SwitchCommandCallback
import com.ralvirex.premiumapp3.services.registration.interfaces.ILoginActionController
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.TaskClientBuilder
import com.ralvirex.premiumapp3.utils.Tasks
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import com.google.android.gms.tasks.Tasks as PlayTasks

/** Analytics, crash reporting and task callbacks. */
class ReportingTest : AppTestBase() {
    /**
     * Only the messages for the tag, in the order they were logged.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** What AnalyticsController reported (it echoes each screen and action to the Crashlytics log). */
    private fun analytics() = logged("AnalyticsController")

    private fun MainActivity.tap(id: Int) = view(id).performClick()

    /**
     * Copies under the list's own lock, giving a snapshot that callers can read while events are
     * still being added.
     */
    private fun recorded() = synchronized(Bugsee.recordedNetworkEvents) { Bugsee.recordedNetworkEvents.toList() }

    /**
     * Bodies that are missing or not JSON objects are skipped instead of failing the test.
     */
    private fun jsonBodies() = recorded().mapNotNull { runCatching { JsonParser.parseString(it.body).asJsonObject }.getOrNull() }

    /** Email sign-in as the login page starts it: the dialog's two fields, then Sign in. */
    private fun signInWithEmail(email: String, password: String) {
        // Opens the email form through the controller taken from Koin instead of the login page's
        // button.
        GlobalContext.get().get<ILoginActionController>().onContinueWithEmailClicked()
        waitUntil("the email dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Collects EditTexts in tree order; the first is the email and the second the password.
        fun fields(v: View): List<EditText> = if (v is EditText) listOf(v) else (v as? ViewGroup)?.children?.flatMap { fields(it) }?.toList().orEmpty()
        fields(dialog.window!!.decorView).let { it[0].setText(email); it[1].setText(password) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("signed in") { ProfileController.isLoggedIn() }
    }

    @Test
    fun theLoginPageReportsItsScreenWhenItStartsAndEachTap() {
        // Built through the controller so the test can drive the activity's lifecycle below.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // Two different taps, so the side menu's screen is the last one reported, whatever came before.
        activity.tap(R.id.loginTermsText)
        activity.tap(R.id.menuCall)
        assertEquals("NONE Drawer DrawerViewModel", analytics().last())
        // After stop and resume, the login page must report its screen again before the tap's
        // action line, even though the drawer's screen was the last one reported.
        val before = analytics().size
        controller.pause().stop().start().resume()
        activity.tap(R.id.loginTermsText)
        assertEquals(listOf("LOGIN Login LoginPageFragment", "Login_Login_Action - Policies"), analytics().drop(before))
    }

    @Test
    fun onlyARepeatOfTheLastActionOrScreenIsDropped() {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        activity.tap(R.id.loginTermsText)
        activity.tap(R.id.menuCall)
        val before = analytics().size
        // Trace: the first tap logs its action and then the login screen, because the last screen
        // was the drawer. The second tap repeats both and is dropped. AreaCode and the final
        // Policies each differ from the action before them, so both are kept.
        listOf(R.id.loginTermsText, R.id.loginTermsText, R.id.telephoneDialCodeContainer, R.id.loginTermsText).forEach { activity.tap(it) }
        assertEquals(listOf("Login_Login_Action - Policies", "LOGIN Login LoginPageFragment", "Login_Login_Action - AreaCode",
            "Login_Login_Action - Policies"), analytics().drop(before))
    }

    @Test
    fun crashReportingIsSetUpAtStartAndMasksTheSignInPassword() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        assertTrue(logged("Log").contains("App Start"))
        assertEquals(VideoMode.V2, Bugsee.launchOptions!!.Video.videoMode)
        try {
            signInWithEmail("alice@example.com", "Sunflower#42")
            // The server receives the password as typed; only the recorded copy is masked.
            assertEquals("Sunflower#42", requestsTo("v2/Login").last().body!!["password"].asString)
            val recorded = jsonBodies().last { it["email"]?.asString == "alice@example.com" }
            assertEquals("******", recorded["password"].asString)
            // Checks every recorded body, not just the matched one.
            assertTrue(recorded().none { it.body.orEmpty().contains("Sunflower#42") })
        } finally {
            // Logs out even after a failure, so later tests start signed out.
            ProfileController.logOut()
        }
        // A handler that fails on a malformed result: the bus hands the failure to CrashlyticsController.
        Bus.post(AppPreferences().apply { state = Tasks.State.SUCCESS })
        // The log line names the event's class and ends with the name of the controller whose
        // handler failed.
        assertTrue(logged("Log").any { it.startsWith("Could not dispatch event: ${AppPreferences::class.java}") && it.endsWith("SettingsController") })
    }

    @Test
    fun passwordsAreMaskedInNestedObjectsButNotInArrays() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        val body = """{"email":"x@example.com","password":"a","profile":{"oldPassword":"b","name":"n"},"cards":[{"password":"c"}]}"""
        val request = Request.Builder().url(AppGlobals.login).post(body.toRequestBody("application/json".toMediaType())).build()
        // Sent through the app's own client so that the recording covers it.
        TaskClientBuilder.getClient(TaskClientBuilder.TIMEOUT.SHORT).newCall(request).execute().close()
        val recorded = jsonBodies().last { it["email"]?.asString == "x@example.com" }
        assertEquals("******", recorded["password"].asString)
        // Keys inside nested objects are masked while other fields keep their values; objects
        // inside arrays are left as they are.
        assertEquals("******", recorded.getAsJsonObject("profile")["oldPassword"].asString)
        assertEquals("n", recorded.getAsJsonObject("profile")["name"].asString)
        assertEquals("c", recorded.getAsJsonArray("cards")[0].asJsonObject["password"].asString)
    }

    @Test
    fun taskCallbacksReachThePresentationControllersHandlers() {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        val presentation = GlobalContext.get().get<PresentationController>()
        // Reads the snackbar again on each call, since each handler replaces its text.
        val snackbar = { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
        // The second argument picks the slot: 0 is reported as the primary task and 1 as the
        // secondary, e.g. (7, 0) gives "The primary task (7) failed: no fix".
        PlayTasks.forException<Unit>(IllegalStateException("no fix")).addOnFailureListener(ControllerFailureListener(presentation, 7, 0))
        waitUntil("the failure told") { snackbar() == activity.getString(R.string.shell_task_failed_title) + "\n" + activity.getString(R.string.please_try_again) }
        PlayTasks.forCanceled<Unit>().addOnCanceledListener(SwitchCommandCallback(presentation, 3, 1))
        waitUntil("the cancel told") { snackbar()?.startsWith(activity.getString(R.string.shell_task_cancelled_title)) == true }
        PlayTasks.forException<Unit>(IllegalStateException("gone")).addOnFailureListener(ControllerFailureListener(presentation, 8, 1))
        PlayTasks.forCanceled<Unit>().addOnCanceledListener(SwitchCommandCallback(presentation, 4, 0))
        // Waits for all four lines, since the handlers report asynchronously and the order is then
        // checked as a whole.
        waitUntil("all four handlers") { logged("PresentationController").size == 4 }
        assertEquals(listOf("The primary task (7) failed: no fix", "The secondary task (3) was cancelled",
            "The secondary task (8) failed: gone", "The primary task (4) was cancelled"), logged("PresentationController"))
        // As the side sheet's accessibility command: perform sets the sheet's state.
        val sheet = View(activity)
        val behavior = SideSheetBehavior<View>()
        ViewCompat.replaceAccessibilityAction(sheet, AccessibilityActionCompat.ACTION_EXPAND, null,
            SwitchCommandCallback(behavior, SideSheetBehavior.STATE_EXPANDED, 0))
        // A new behavior starts hidden, so the expanded state below can only come from the action.
        assertEquals(SideSheetBehavior.STATE_HIDDEN, behavior.state)
        assertTrue(ViewCompat.performAccessibilityAction(sheet, AccessibilityActionCompat.ACTION_EXPAND.id, null))
        assertEquals(SideSheetBehavior.STATE_EXPANDED, behavior.state)
    }
}
