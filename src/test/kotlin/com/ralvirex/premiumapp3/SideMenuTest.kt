/*
 * Drives the side menu drawer after an email sign-in: the name and version header, the about, call
 * and minimum requirements items, the user profile screen, profile picture picking from camera or
 * gallery, and log out with push unregistration. Picture picking answers the started activity with
 * a result as the picker would; the uploaded picture is then read back from the server with the
 * session token. After each test a signed-in user is logged out, so the next test begins at the
 * login page.
 */
package com.ralvirex.premiumapp3

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.ralvirex.premiumapp3.services.PreferencesController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.services.registration.interfaces.ILoginActionController
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.UserProfileFragment
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import com.ralvirex.premiumapp3.utils.TaskClientBuilder
import com.ralvirex.premiumapp3.utils.Tasks
import okhttp3.Request
import org.junit.After
import org.koin.core.context.GlobalContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The side menu, its items and log out with its push unregistration, after an email sign-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SideMenuTest : AppTestBase() {
    @After
    fun logOutForTheNextTest() {
        // Logs out only when signed in, so tests that end logged out are left alone.
        if (ProfileController.isLoggedIn()) ProfileController.logOut()
    }

    /**
     * Null when no dialog has been shown; the cast makes a dialog of another type fail the test.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun View.find(test: (View) -> Boolean): View? =
        if (test(this)) this else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(test) } }

    /** Email sign-in as the login page starts it (LoginController's form, then v2/Login); Alice, or Ben who has no picture. */
    private fun signedIn(email: String = "alice@example.com", password: String = "Sunflower#42"): MainActivity {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // Opens the email form through the controller from Koin instead of the login page's
        // button.
        GlobalContext.get().get<ILoginActionController>().onContinueWithEmailClicked()
        waitUntil("the email form") { latestDialog()?.isShowing == true }
        val dialog = latestDialog()!!
        val fields = listOf(email, password).iterator()
        // find walks the dialog: each EditText takes the next value, and the walk stops once both
        // values are used, so any later field is never reached.
        dialog.window!!.decorView.find { if (it is EditText) it.setText(fields.next()); !fields.hasNext() }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Also waits for the menu's name, which is filled in after the sign-in itself completes.
        waitUntil("signed in with the side menu set up") {
            ProfileController.isLoggedIn() && activity.text(R.id.sideMenuFullName).isNotEmpty()
        }
        return activity
    }

    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Opens without animation, so the drawer is open as soon as this returns.
     */
    private fun MainActivity.openDrawer(): DrawerLayout =
        requireViewById<DrawerLayout>(R.id.drawerLayout).also { it.openDrawer(GravityCompat.START, false) }

    private fun MainActivity.profileDrawable() = requireViewById<ImageView>(R.id.sideMenuProfileImage).drawable

    /** Taps the camera item and the given choice; the launcher's result is delivered as the picker would. */
    private fun MainActivity.pickPicture(choice: Int, deliver: (Intent) -> Intent?) {
        // Choice 0 is the camera and 1 the gallery: the camera test writes to the intent's output
        // uri, while the gallery test returns a file uri as data.
        view(R.id.menuCamera).performClick()
        waitUntil("the camera or gallery choice") { latestDialog()?.isShowing == true }
        latestDialog()!!.listView.let { it.performItemClick(it, choice, choice.toLong()) }
        // Takes the activity the choice started for a result, and answers it with OK and whatever
        // deliver builds from its intent.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, deliver(request.intent))
    }

    /**
     * A solid colour so the compressed file decodes to a real image of the given size.
     */
    private fun picture(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

    @Test
    fun theSideMenuShowsTheUserAndTheVersion() {
        val activity = signedIn()
        assertTrue(activity.openDrawer().isDrawerOpen(GravityCompat.START))
        assertEquals("Alice Walker", activity.text(R.id.sideMenuFullName))
        val version = activity.requireViewById<TextView>(R.id.sideMenuVersion).text as Spanned
        val label = activity.getString(R.string.version_new)
        assertTrue(version.toString().startsWith("$label "))
        // Exactly one bold span, and it ends at the label's length, so only the label is bold and
        // the version after it is not.
        val bold = version.getSpans(0, version.length, StyleSpan::class.java).single()
        assertEquals(label.length, version.getSpanEnd(bold))
        assertTrue(listOf(R.id.menuProfile, R.id.menuCamera, R.id.menuLogOut).all { activity.view(it).visibility == View.VISIBLE })
    }

    @Test
    fun aboutCallAndMinimumRequirements() {
        val activity = signedIn()
        activity.openDrawer()
        activity.view(R.id.menuAbout).performClick()
        waitUntil("the about dialog") { latestDialog()?.isShowing == true }
        // The about text carries the same number that the call item dials below.
        assertTrue(latestDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.contains("+442079460000"))
        latestDialog()!!.dismiss()

        activity.view(R.id.menuCall).performClick()
        waitUntil("the dial intent") { shadowOf(activity).peekNextStartedActivity() != null }
        // The call item opens the dialer with the number, not a direct call.
        val dial = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+442079460000", dial.data!!.schemeSpecificPart)

        activity.view(R.id.menuMinimumRequirements).performClick()
        waitUntil("the minimum requirements dialog") {
            latestDialog()?.findViewById<TextView>(android.R.id.message)?.text == activity.getString(R.string.shell_minimum_requirements_message)
        }
    }

    @Test
    fun theNameBarOpensTheUserProfile() {
        val activity = signedIn()
        activity.openDrawer()
        activity.view(R.id.sideMenuNameBar).performClick()
        activity.waitForFragment(UserProfileFragment.FRAGMENT_TAG)
        // The profile fills its fields asynchronously, so the email is awaited before the others
        // are checked.
        waitUntil("the profile's fields") { activity.text(R.id.userProfileEmail) == "alice@example.com" }
        assertEquals("Alice Walker", activity.text(R.id.userProfileName))
        assertEquals("7400123456", activity.text(R.id.userProfilePhone))
    }

    @Test
    fun aPhotoIsUploadedAndShownInTheMenu() {
        val activity = signedIn()
        activity.openDrawer()
        activity.pickPicture(0) { intent ->
            val uri = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            // Writes a 40 by 30 JPEG to the file named by the output uri's last segment in
            // filesDir and returns no data, as a camera does.
            File(activity.filesDir, uri.lastPathSegment!!).outputStream().use { picture(40, 30).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            null
        }
        // The menu shows the picture, and the stand-in serves the uploaded picture back to this user.
        val request = Request.Builder().url(AppGlobals.passengerImage).header(Tasks.TOKEN, Tasks.getToken()!!).build()
        val served = { TaskClientBuilder.getClient(TaskClientBuilder.TIMEOUT.SHORT).newCall(request).execute().use { it.body!!.bytes() } }
        waitUntil("the picture in the menu and at the stand-in") {
            (activity.profileDrawable() as? RoundedBitmapDrawable)?.bitmap?.width == 40 && served().let { BitmapFactory.decodeByteArray(it, 0, it.size)?.height } == 30
        }
    }

    @Test
    fun aFailedUploadShowsTheErrorAndClearsThePicture() {
        // An account without a picture, so any rounded picture in the menu could only come from
        // this upload.
        val activity = signedIn("ben@example.com", "Rainy-Day7")
        activity.openDrawer()
        // Makes the next upload fail once.
        server.failNext("passengerprofile/image", 1)
        // A PNG in the cache, handed back as the gallery's data uri.
        val file = File(activity.cacheDir, "picked.png").apply { outputStream().use { picture(20, 20).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        activity.pickPicture(1) { Intent().setData(Uri.fromFile(file)) }
        val error = activity.getString(R.string.error_profile_image_message_network)
        waitUntil("the error toast") {
            activity.window.decorView.find { it is TextView && it.text.contains(error) } != null
        }
        // After the failure the menu does not keep a rounded picture.
        assertFalse(activity.profileDrawable() is RoundedBitmapDrawable)
    }

    @Test
    fun profileAndCameraAreIgnoredWhenLoggedOut() {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // Logged out: taps on every profile and camera entry point must open nothing.
        listOf(R.id.sideMenuNameBar, R.id.menuProfile, R.id.sideMenuProfileImage, R.id.menuCamera).forEach { activity.view(it).performClick() }
        // Idles a second so that any delayed posts from the taps would have run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(activity.supportFragmentManager.findFragmentByTag(UserProfileFragment.FRAGMENT_TAG))
        assertNull(latestDialog())
    }

    @Test
    fun logOutUnregistersThePushTokenAndReturnsToTheLoginPage() {
        // Counts registrations first, so only the one made by this sign-in is awaited.
        val registrations = requestsTo("RegisterDeviceForNotifications").size
        val activity = signedIn()
        waitUntil("the device token registered") { requestsTo("RegisterDeviceForNotifications").size > registrations }
        val registered = requestsTo("RegisterDeviceForNotifications").last().body!!
        val drawer = activity.openDrawer()
        activity.view(R.id.menuLogOut).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // After log out the drawer is locked closed on the login page.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
        waitUntil("the unregistration") { requestsTo("UnRegisterDeviceForNotifications").isNotEmpty() }
        val unregistered = requestsTo("UnRegisterDeviceForNotifications").last().body!!
        // The unregistration sends the same device token and token that were registered.
        assertEquals(registered["deviceToken"], unregistered["deviceToken"])
        assertEquals(registered["token"], unregistered["token"])
        assertFalse(ProfileController.isLoggedIn())
        // Both the request token and the stored auto-login token are cleared, so the next launch
        // does not sign in again.
        assertFalse(Tasks.hasToken())
        assertEquals("", PreferencesController.getAutoLoginToken())
    }
}
