package com.ralvirex.premiumapp3

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ralvirex.bookingserver.BookingServer
import com.ralvirex.premiumapp3.services.PreferencesController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.utils.TaskClientBuilder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app from its own start (the manifest's ApplicationInstance, then MainActivity) against
 * the booking API stand-in, which is started before the Application so that its first requests
 * already reach it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
abstract class AppTestBase {
    companion object {
        /**
         * One server is shared by all tests of a class.
         */
        lateinit var server: BookingServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = BookingServer()
            // Set before any activity is launched, so the Application's first requests already go
            // to the server's port.
            System.setProperty(TaskClientBuilder.SERVER_PROPERTY, "http://127.0.0.1:${server.start()}")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private val launched = ArrayList<ActivityController<MainActivity>>()

    fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).also { launched += it }.setup().get()

    /** Stops and destroys this test's activities, as leaving the app would, so their observers let go. */
    @After
    fun closeActivities() {
        // runCatching lets a test that already closed an activity, or a failing step, not stop
        // teardown of the rest.
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        launched.clear()
        EventBus.getDefault().removeAllStickyEvents() // as the process ending would
        // Runs main-looper work queued during teardown before the next test.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the condition holds, while the app's IO threads do their work. */
    fun waitUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs work the app posted to the main thread, such as LiveData and Handler posts.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // The failure lists the request paths seen so far.
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what; requests: ${server.requests.map { it.path }}")
            // Lets the IO threads progress between checks.
            Thread.sleep(20)
        }
    }

    fun MainActivity.waitForFragment(tag: String): Fragment {
        // Waits for the fragment to be resumed, not just added.
        waitUntil("fragment $tag") { supportFragmentManager.findFragmentByTag(tag)?.isResumed == true }
        return supportFragmentManager.findFragmentByTag(tag)!!
    }

    fun MainActivity.view(id: Int): View = findViewById<View>(id)!!

    /** As on a first launch: nothing stored, so the server sends every preference (and blob). */
    fun fetchAllPreferences() {
        PreferencesController.setSettingsLastModified("")
        SettingsController.sendGetAppPreferences()
    }

    /** The alert dialog showing now, if any. */
    fun dialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

    /**
     * A suffix match, so the base path of the server URL does not matter.
     */
    fun requestsTo(path: String) = server.requests.filter { it.path.endsWith(path) }
}
