/*
 * Covers the app's start and its loading of preferences from the test server: the login page
 * taking the server's colour and sign-in switches, a forced update found before any screen exists,
 * an unchanged lastModified skipping blob downloads, every blob being awaited before the
 * preferences count as loaded, and retries of failed requests. Progress is read from
 * ServiceController and SettingsController flags and from the server's recorded requests, compared
 * with counts taken first. The forced-update test restores the server's minimum version and the
 * app's forceUpdate flag in finally.
 */
package com.ralvirex.premiumapp3

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.ralvirex.premiumapp3.feed.GetBlobPreference
import com.ralvirex.premiumapp3.services.ServiceController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLog

/** The app's start, from ApplicationInstance to the first screen. */
class StartTest : AppTestBase() {
    /**
     * The primary colour the test server sends; the Continue card only shows it once the server's
     * preferences are applied, which tells them apart from the preloaded ones.
     */
    private val serverPrimary = Color.parseColor("#6A1B9A")

    /**
     * The card's default colour, that is, its colour in no pressed or other special state.
     */
    private fun loginContinueColour(activity: android.app.Activity) =
        activity.findViewById<MaterialCardView>(R.id.loginContinue)!!.cardBackgroundColor.defaultColor

    /** [fetchAllPreferences] with the first blob answer failing; returns the blob requests before it, once both blobs are answered. */
    private fun fetchAllPreferencesWithABlobFailingOnce(): Int {
        // Fails only the first blob answer, so of the two blobs fetched, one fails and one
        // succeeds.
        server.failNext("GetBlobPreference", 1)
        val blobsBefore = requestsTo("GetBlobPreference").size
        fetchAllPreferences()
        // Two new requests, one per blob, whether or not the retry has gone out yet.
        waitUntil("both blobs answered, one of them with a failure") { requestsTo("GetBlobPreference").size >= blobsBefore + 2 }
        return blobsBefore
    }

    @Test
    fun startShowsTheLoginPageWithTheServersPreferences() {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // Waits on the colour, because the page can be up before the server's preferences are
        // applied.
        waitUntil("the server's primary colour") { loginContinueColour(activity) == serverPrimary }
        // The server turns Facebook sign-in off; the preload had it on.
        assertEquals(View.GONE, activity.view(R.id.continueWithFacebook).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.continueWithGoogle).visibility)
        assertEquals(View.VISIBLE, activity.view(R.id.loginContinue).visibility)
        // Blobs were fetched during the start.
        assertTrue(requestsTo("GetBlobPreference").isNotEmpty())
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    fun aForcedUpdateAtAColdStartShowsItsDialogOnceTheScreenIsUp() {
        // A minimum version above the app's own, so the start must find the update forced.
        server.setMinimumAppVersion("99.1.0")
        try {
            RuntimeEnvironment.getApplication() // the app's start, with no screen started yet
            // The flag is set by the start alone, before any activity exists.
            waitUntil("the forced update found") { ServiceController.forceUpdate }
            Thread.sleep(300)
            val activity = launch()
            waitUntil("the force-update dialog") {
                dialog()?.findViewById<TextView>(android.R.id.message)?.text ==
                    "This version of the app is no longer supported. Please update it to continue."
            }
            // The screen shows the disabled message in place of the fragment container.
            assertEquals(View.VISIBLE, activity.view(R.id.disabledMessage).visibility)
            assertEquals(View.GONE, activity.view(R.id.fragmentContainer).visibility)
        } finally {
            // A minimum below the app's version, so later starts are not blocked.
            server.setMinimumAppVersion("30.0.0")
            // Cleared by hand, since the flag outlives this test in the same process.
            ServiceController.forceUpdate = false
        }
    }

    @Test
    fun unchangedLastModifiedKeepsTheStoredPreferences() {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        val blobsBefore = requestsTo("GetBlobPreference").size
        val preferencesBefore = requestsTo("GetAppPreferences").size
        // A second fetch must send back the stored lastModified, and with nothing changed no blob
        // is fetched again.
        SettingsController.sendGetAppPreferences()
        waitUntil("a second GetAppPreferences and the preferences applied again") {
            requestsTo("GetAppPreferences").size > preferencesBefore && ServiceController.preferencesLoaded
        }
        assertEquals("2025-06-01T09:00:00Z", requestsTo("GetAppPreferences").last().body!!.get("lastModified").asString)
        assertEquals(blobsBefore, requestsTo("GetBlobPreference").size)
        // The colour applied earlier stays in effect.
        assertEquals(serverPrimary, SettingsController.primaryColour)
    }

    @Test
    fun blobPreferencesAreAwaitedBeforeThePreferencesCountAsDownloaded() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        val blobsBefore = fetchAllPreferencesWithABlobFailingOnce()
        // Half a second later the preferences must still not count as loaded, because the failed
        // blob is still missing.
        Thread.sleep(500)
        assertFalse(ServiceController.preferencesLoaded)
        waitUntil("the failed blob retried and the preferences downloaded") { ServiceController.preferencesLoaded }
        // Three requests in all: two blobs plus one retry of the failed one.
        assertEquals(blobsBefore + 3, requestsTo("GetBlobPreference").size)
    }

    @Test
    fun aBlobAnsweredAfterThePreferencesWereAskedForAgainIsNoFailure() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        val blobsBefore = fetchAllPreferencesWithABlobFailingOnce()
        // Asked again, and refused twice, so no new batch is waited on when the failed blob's retry is answered.
        server.failNext("GetAppPreferences", 2)
        SettingsController.sendGetAppPreferences()
        // At least three: the two blobs and the retry of the failed one.
        waitUntil("the failed blob retried") { requestsTo("GetBlobPreference").size >= blobsBefore + 3 }
        Thread.sleep(500)
        // No log line may say that a GetBlobPreference event could not be dispatched, so the late
        // blob answer is not treated as a failure.
        assertTrue(ShadowLog.getLogsForTag("Log").none { it.msg.startsWith("Could not dispatch event: ${GetBlobPreference::class.java}") })
        // A longer wait leaves room for the two refused preference fetches to be retried.
        waitUntil("the preferences downloaded", 25_000) { ServiceController.preferencesLoaded }
    }

    @Test
    fun aFailedPreferencesRequestIsRetried() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        server.failNext("GetAppPreferences", 1)
        val before = requestsTo("GetAppPreferences").size
        SettingsController.sendGetAppPreferences()
        // At least two requests, the failed one and its retry, and the preferences loaded from the
        // retry.
        waitUntil("the preferences after a retry") { requestsTo("GetAppPreferences").size >= before + 2 && ServiceController.preferencesLoaded }
    }
}
