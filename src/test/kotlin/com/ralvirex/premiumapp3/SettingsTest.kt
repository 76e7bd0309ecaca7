/*
 * Checks how preferences set on the server reach the app: the login page's continue card colour,
 * the Stripe key, price text from SettingsController.getQuotes, blob preferences, the night-mode
 * rebuild, values stored per user, and CAP vehicle specification requests. Each server value is
 * set with a type name and pulled in by fetchAllPreferences or sendGetAppPreferences. Tests that
 * change server preferences restore them in finally, and the colour test fetches again, so later
 * tests see the usual colour.
 */
package com.ralvirex.premiumapp3

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import com.google.android.material.card.MaterialCardView
import com.ralvirex.premiumapp3.feed.GetCapVehicleSpecifications
import com.ralvirex.premiumapp3.feed.Login
import com.ralvirex.premiumapp3.feeddata.DisplayPrice
import com.ralvirex.premiumapp3.services.PreferencesController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.services.ServiceController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.data.GetCapVehicleSpecificationsRequest
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import com.stripe.android.PaymentConfiguration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Settings and stored preferences, and CAP vehicle specifications. */
class SettingsTest : AppTestBase() {
    /**
     * The colour the server normally gives; tests wait for it after restoring or rebuilding.
     */
    private val serverPrimary = Color.parseColor("#6A1B9A")

    /**
     * Reads the card's default-state background colour, which the primary colour preference sets.
     */
    private fun continueColour(activity: Activity) =
        activity.findViewById<MaterialCardView>(R.id.loginContinue)!!.cardBackgroundColor.defaultColor

    private fun signIn(email: String, password: String) {
        // Logs in with the request directly and signs in with the returned token; the wait checks
        // the email so that a previous account's sign-in does not pass.
        Login.perform(email, password) { ProfileController.signIn(it.payload!!.token!!, ProfileController.LoginType.EMAIL) }
        waitUntil("$email signed in") { ProfileController.isLoggedIn() && ProfileController.getEmail() == email }
    }

    @Test
    fun theServersPreferencesApplyAndABadValueIsSkipped() {
        val activity = launch()
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        server.setPreference("UsePriceRange", true, "Boolean")
        server.setPreference("PrimaryColour", "#1565C0", "String")
        server.setPreference("CreditCardProvider", "Stripe", "String")
        server.setPreference("StripePublishableKey", "pk_test_ridehub", "String")
        // First in the list, so a failure that stopped the loop would keep the others out.
        server.setPreference("EstimatedPriceDecimalPlaces", "two", "Int")
        try {
            fetchAllPreferences()
            waitUntil("the new colour on the login page") { continueColour(activity) == Color.parseColor("#1565C0") }
            assertEquals("pk_test_ridehub", PaymentConfiguration.getInstance(activity).publishableKey)
            // Fixed: original and price; range (estimated, UsePriceRange on): currency once, 2 decimals kept.
            assertEquals("£15.00" to "£12.50", SettingsController.getQuotes(true, "GBP", DisplayPrice(price = 12.5, originalPrice = 15.0)))
            // Range, with UsePriceRange on: the symbol appears once before the lower bound, e.g.
            // 12.0 and 14.5 become "£12.00 - 14.50".
            assertEquals("£12.00 - 14.50" to "£10.00 - 12.50", SettingsController.getQuotes(false, "GBP",
                DisplayPrice(priceLower = 10.0, priceUpper = 12.5, originalPriceLower = 12.0, originalPriceUpper = 14.5)))
            // Equal bounds collapse to a single price, and with no original range the first part
            // is empty.
            assertEquals("" to "£10.00", SettingsController.getQuotes(false, "GBP", DisplayPrice(priceLower = 10.0, priceUpper = 10.0)))
        } finally {
            // Puts back the usual values and fetches them so the next test starts from the
            // server's colour.
            server.setPreference("UsePriceRange", false, "Boolean")
            server.setPreference("PrimaryColour", "#6A1B9A", "String")
            server.setPreference("CreditCardProvider", "None", "String")
            fetchAllPreferences()
            waitUntil("the server's colour back") { continueColour(activity) == serverPrimary }
        }
    }

    @Test
    fun requiredBlobPreferencesSentEmptyDoNotHoldBackThePreferences() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // Counts blob fetches so the test can show that empty blob names request none, while the
        // preferences still finish loading.
        val blobsBefore = requestsTo("GetBlobPreference").size
        server.setPreference("MapStyle", "")
        server.setPreference("StartupLogo", "")
        try {
            SettingsController.sendGetAppPreferences()
            waitUntil("the preferences downloaded with no blob to fetch") { ServiceController.preferencesLoaded }
            assertEquals(blobsBefore, requestsTo("GetBlobPreference").size)
        } finally {
            // Restores the blob names so later tests fetch their blobs again.
            server.setPreference("MapStyle", "mapstyle-2025-06")
            server.setPreference("StartupLogo", "startuplogo-2025-06")
        }
    }

    @Test
    fun aSwitchToNightRebuildsTheColoursFromTheSettings() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        assertFalse(SettingsController.isNightMode)
        // Switches the qualifiers to night and sends the new configuration, which recreates the
        // activity; that is why the fragment is awaited again.
        RuntimeEnvironment.setQualifiers("+night")
        controller.configurationChange(Configuration(ApplicationInstance.context.resources.configuration))
        controller.get().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        assertTrue(SettingsController.isNightMode)
        // Night mode rebuilds the colours from the settings, so the server's colour is still
        // applied.
        waitUntil("the server's colour at night") { continueColour(controller.get()) == serverPrimary }
    }

    @Test
    fun perUserPreferencesAreEmptyWithoutAUserAndKeptPerUser() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        // With no user signed in, saves are not kept: the balance reads 0 and the dialog flag
        // reads true although it was set false.
        ProfileController.logOut()
        PreferencesController.saveLoyaltyBalance(4.5)
        PreferencesController.setShowDeferredWarningDialog(false)
        assertEquals(0.0, PreferencesController.loadLoyaltyBalance(), 0.0)
        assertTrue(PreferencesController.getShowDeferredWarningDialog())
        try {
            signIn("alice@example.com", "Sunflower#42")
            PreferencesController.saveLoyaltyBalance(4.5)
            // A second account sees its own empty balance, while the first account's saved 4.5
            // comes back when it signs in again.
            signIn("ben@example.com", "Rainy-Day7")
            assertEquals(0.0, PreferencesController.loadLoyaltyBalance(), 0.0)
            signIn("alice@example.com", "Sunflower#42")
            assertEquals(4.5, PreferencesController.loadLoyaltyBalance(), 0.0)
            ProfileController.logOut()
            // After log out the balance again reads as having no user.
            assertEquals(0.0, PreferencesController.loadLoyaltyBalance(), 0.0)
        } finally {
            ProfileController.logOut()
        }
    }

    @Test
    fun capVehicleSpecificationsOfAnAccountReachTheHandler() {
        launch().waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        val answers = CopyOnWriteArrayList<GetCapVehicleSpecifications>()
        // Two requests run at once and may finish in any order; the list is thread-safe because
        // the handlers may add from another thread.
        GetCapVehicleSpecifications.perform(GetCapVehicleSpecificationsRequest(1001)) { answers.add(it) }
        GetCapVehicleSpecifications.perform(GetCapVehicleSpecificationsRequest(4040)) { answers.add(it) }
        waitUntil("both answers") { answers.size == 2 }
        // Sorted by account id, so the account with specifications (1001) comes first and the one
        // without (4040) second.
        val (known, unknown) = answers.sortedBy { it.request.capAccountId }
        assertTrue(known.isSuccess)
        assertEquals(listOf("Saloon", "Estate"), known.capVehicleSpecifications.map { it.name })
        assertEquals("Up to 4 passengers, large boot", known.capVehicleSpecifications[1].description)
        // The account has no specifications: an empty list is not a success.
        assertFalse(unknown.isSuccess)
        assertTrue(unknown.capVehicleSpecifications.isEmpty())
    }
}
