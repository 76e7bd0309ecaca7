/*
 * Drives the booking screen end to end through the activity. Each test signs in through the login
 * page's email dialog, routes a pickup and a destination by searching and tapping the matching
 * address button, and waits for a quote. It then checks the screen's texts and the JSON bodies the
 * app sent, read back through requestsTo. The helpers keep no state of their own; signIn has to
 * run first, because route and quoted expect the booking screen to be showing. Several tests count
 * requests before an action and compare the count afterwards, so requests sent earlier in the same
 * run are not counted.
 */
package com.ralvirex.premiumapp3

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ralvirex.premiumapp3.services.BookingController
import com.ralvirex.premiumapp3.services.BookingListController
import com.ralvirex.premiumapp3.services.PreferencesController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.ui.fragments.BookingFragment
import com.ralvirex.premiumapp3.ui.fragments.PlaceBookingFragment
import com.ralvirex.premiumapp3.ui.fragments.TravelProgramFragment
import com.ralvirex.premiumapp3.ui.fragments.TravelProgramQuestionsFragment
import com.ralvirex.premiumapp3.ui.fragments.registration.LoginPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

/** Quote, place booking and travel programs from the booking screen, and the rules BookingController rests on. */
class BookingTest : AppTestBase() {
    /**
     * Email to password; signIn types first and then second into the dialog's two fields, in that
     * order.
     */
    private val alice = "alice@example.com" to "Sunflower#42"
    private val chloe = "chloe@example.com" to "Blue-Kite5" // her wallet is empty

    /**
     * Depth-first, pre-order walk over a view and all its descendants, starting with the view
     * itself; a view that is not a group yields only itself. It is lazy, so callers that stop at
     * the first match do not walk the rest.
     */
    private fun View.tree(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    /**
     * The !! makes a missing id throw at once instead of comparing a null text.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * False both when no fragment has the tag and when one has it but is not resumed.
     */
    private fun MainActivity.resumed(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.isResumed == true

    /** Types [texts] into the open dialog's fields and presses its positive button. */
    private fun answerDialog(vararg texts: String) {
        // Waits for an EditText anywhere in the dialog's window, so an alert without fields is not
        // filled with nothing and confirmed.
        waitUntil("a dialog with a field") { dialog()?.window?.decorView?.tree()?.any { it is EditText } == true }
        val d = dialog()!!
        // zip stops at the shorter side, so extra texts are dropped and extra fields are left as
        // they are; fields are filled in tree order, email first and then password.
        d.window!!.decorView.tree().filterIsInstance<EditText>().zip(texts.asSequence()).forEach { (field, text) -> field.setText(text) }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Signs in with email and password through the login page's email path (its button is hidden while phone sign-in
     * is on, and the data's 07700 900xxx numbers are not valid numbers), after the side menu's log out when a stored
     * sign-in is active.
     */
    private fun signIn(user: Pair<String, String>, activity: MainActivity = launch()): MainActivity {
        // Which screen comes first depends on whether a stored sign-in is applied, so either one
        // is accepted.
        waitUntil("the first screen") { activity.resumed(LoginPageFragment.FRAGMENT_TAG) || activity.resumed(BookingFragment.FRAGMENT_TAG) }
        // A blank auto-login token means no stored sign-in is coming; otherwise this waits until
        // that sign-in completes, so the check below does not race it.
        waitUntil("the stored sign-in settled") { PreferencesController.getAutoLoginToken().isBlank() || ProfileController.isLoggedIn() }
        // Already signed in: waits for the booking screen, then logs out the way the side menu
        // does, which must bring back the login page.
        if (ProfileController.isLoggedIn()) {
            activity.waitForFragment(BookingFragment.FRAGMENT_TAG)
            ProfileController.unregisterFirebase()
        }
        activity.waitForFragment(LoginPageFragment.FRAGMENT_TAG)
        activity.view(R.id.continueWithEmail).performClick()
        answerDialog(user.first, user.second)
        activity.waitForFragment(BookingFragment.FRAGMENT_TAG)
        return activity
    }

    /** Types each query into its field, searches, and picks the address found that starts with it. */
    private fun MainActivity.route(pickup: String, destination: String) {
        // The pickup is routed before the destination, each with its own query field and search
        // button; both share one address list.
        for ((query, field, search) in listOf(Triple(pickup, R.id.bookingPickupQuery, R.id.bookingPickupSearch), Triple(destination, R.id.bookingDestinationQuery, R.id.bookingDestinationSearch))) {
            findViewById<EditText>(field)!!.setText(query)
            view(search).performClick()
            // A lambda, so each call walks the list again and finds buttons added after the
            // search. Matching is by prefix, so a result that starts with the query and adds more
            // text still matches.
            val found = { view(R.id.bookingAddressList).tree().filterIsInstance<Button>().firstOrNull { it.text.startsWith(query) } }
            waitUntil("an address for $query") { found() != null }
            found()!!.performClick()
        }
    }

    /**
     * Returns the same activity so calls can chain; a quote only counts as ready once the price is
     * visible and Book is enabled.
     */
    private fun MainActivity.quoted(): MainActivity = apply {
        waitUntil("a price") { view(R.id.bookingPrice).visibility == View.VISIBLE && view(R.id.bookingBook).isEnabled }
    }

    @Test
    fun typedPickupAndDestinationGetAQuote() {
        val activity = signIn(alice)
        activity.route("10 Downing Street", "King's Cross")
        activity.quoted()
        assertEquals("Price", activity.text(R.id.bookingQuoteState))
        assertTrue(activity.text(R.id.bookingPrice), activity.text(R.id.bookingPrice).contains("8.86"))
        assertEquals("Arrives in 4 min", activity.text(R.id.bookingEta))
        assertEquals("Drivers wait 5 minutes free of charge at the pickup.", activity.text(R.id.bookingVendorMessage))
        assertTrue(activity.text(R.id.bookingPaymentMethod).contains("Visa ending 4242"))
        // Both the vendor lookup and the offer search must carry the routed addresses, checked by
        // the pickup's prefix and the destination's latitude.
        for (path in listOf("GetBookingVendor", "SearchBestOfferPapp5")) {
            val body = requestsTo(path).last().body!!
            assertTrue(body["pickupAddress"].asJsonObject["address"].asString.startsWith("10 Downing Street"))
            assertEquals(51.5308, body["destinationAddress"].asJsonObject["latitude"].asDouble, 1e-9)
        }
        // The default payment is the card on file, so the offer search sends the CARD type with
        // cardOnFile set.
        assertEquals("CARD", requestsTo("SearchBestOfferPapp5").last().body!!["paymentType"].asString)
        assertTrue(requestsTo("SearchBestOfferPapp5").last().body!!["cardOnFile"].asBoolean)

        // Applying a promotion sends a new offer search carrying the code, and the shown price
        // changes from 8.86 to 7.97.
        activity.findViewById<EditText>(R.id.bookingPromoCode)!!.setText("WELCOME10")
        activity.view(R.id.bookingPromoApply).performClick()
        waitUntil("the promotion price") { activity.text(R.id.bookingPrice).contains("7.97") }
        assertEquals("WELCOME10", requestsTo("SearchBestOfferPapp5").last().body!!["promoCode"].asString)
    }

    @Test
    fun bookAsksForTheCv2RefusesAWrongLengthAndPlacesTheBooking() {
        val activity = signIn(alice)
        activity.route("10 Downing Street", "King's Cross")
        activity.quoted().view(R.id.bookingBook).performClick()
        // Confirmations are counted before Book, so only requests from this attempt are compared.
        val confirmed = requestsTo("AppConfirmOffer").size
        // A two-digit CV2 has the wrong length and must close the dialog without any confirmation
        // request and without opening the placed-booking screen.
        answerDialog("12")
        // Lets the refusal's handling run before the wait checks that the dialog has gone.
        Thread.sleep(300)
        waitUntil("the wrong CV2 handled") { dialog() == null }
        assertEquals(confirmed, requestsTo("AppConfirmOffer").size)
        assertFalse(activity.resumed(PlaceBookingFragment.FRAGMENT_TAG))

        activity.view(R.id.bookingBook).performClick()
        // Three digits are accepted: the booking is confirmed and the placed-booking screen opens.
        answerDialog("123")
        activity.waitForFragment(PlaceBookingFragment.FRAGMENT_TAG)
        waitUntil("the booking placed") { activity.text(R.id.placeBookingStatus).startsWith("Your booking is placed (number") }
        // single() needs exactly one confirmation after the count, so a duplicate send fails the
        // test.
        val body = requestsTo("AppConfirmOffer").drop(confirmed).single().body!!
        assertEquals("123", body["cv2"].asString)
        assertEquals(12, body["paymentMethodId"].asInt)
        // The booking number is the digits of the status text, and it must match the latest
        // booking held by BookingListController.
        val id = activity.text(R.id.placeBookingStatus).filter(Char::isDigit).toInt()
        assertEquals(id, BookingListController.latestBooking?.bookingId)
    }

    @Test
    fun travelAccountBookingGoesThroughItsProgramAndQuestionsAndDoneReturnsToTheBooking() {
        val activity = signIn(alice)
        activity.route("10 Downing Street", "King's Cross")
        // Tapping the payment method moves the quote to the travel account; the wait below needs
        // both the new label and Book enabled again.
        activity.quoted().view(R.id.bookingPaymentMethod).performClick()
        waitUntil("a quote on the travel account") {
            activity.text(R.id.bookingPaymentMethod).contains("Acme Ltd travel") && activity.view(R.id.bookingBook).isEnabled
        }
        assertTrue(requestsTo("GetTravelPrograms").isNotEmpty())
        activity.view(R.id.bookingBook).performClick()
        activity.waitForFragment(TravelProgramFragment.FRAGMENT_TAG)
        // The card lookup for the travel account carries payment method 13, not the 12 the card
        // booking confirms with.
        assertEquals(13, requestsTo("GetPassengerCreditCard").last().body!!["paymentMethodId"].asInt)
        activity.view(R.id.travelProgramList).tree().filterIsInstance<Button>().first { it.text == "Client visits" }.performClick()
        activity.waitForFragment(TravelProgramQuestionsFragment.FRAGMENT_TAG)

        // One EditText per question, in tree order; the list is kept so the same fields can be
        // edited again after a refusal.
        val answers = activity.view(R.id.travelQuestionsList).tree().filterIsInstance<EditText>().toList()
        answers[0].setText("CC-999")
        answers[1].setText("APOLLO")
        activity.view(R.id.travelQuestionsCheck).performClick()
        // A wrong first answer marks the list "Not accepted" and no booking is placed.
        waitUntil("the wrong answer refused") { activity.view(R.id.travelQuestionsList).tree().any { it is TextView && it.text == "Not accepted" } }
        assertFalse(activity.resumed(PlaceBookingFragment.FRAGMENT_TAG))
        // Only the first answer is corrected; the second keeps its accepted value.
        answers[0].setText("CC-100")
        activity.view(R.id.travelQuestionsCheck).performClick()
        activity.waitForFragment(PlaceBookingFragment.FRAGMENT_TAG)
        waitUntil("the booking placed") { activity.text(R.id.placeBookingStatus).startsWith("Your booking is placed") }
        // Each check validates every answer, so the last four requests are both answers from both
        // tries; sorting removes any dependence on send order.
        assertEquals(listOf("APOLLO", "APOLLO", "CC-100", "CC-999"), requestsTo("ValidateTravelProgramQA").takeLast(4).map { it.body!!["answer"].asString }.sorted())
        val body = requestsTo("AppConfirmOffer").last().body!!
        // The confirmation names the chosen program and pays by travel account instead of card.
        assertEquals(501, body["travelProgramId"].asInt)
        assertEquals("TRAVEL_ACCOUNT", body["paymentType"].asString)

        // Done: every stacked screen goes and the cleared booking screen is back.
        activity.view(R.id.placeBookingDone).performClick()
        activity.waitForFragment(BookingFragment.FRAGMENT_TAG)
        // An empty back stack shows that every stacked screen was popped, not only the top one.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertEquals("Not chosen yet", activity.text(R.id.bookingPickupText))
    }

    @Test
    fun aPickupTheTimeZoneTableDoesNotCoverTakesTheDeviceZoneNotThePreviousPickups() {
        val activity = signIn(alice)
        activity.route("10 Downing Street", "King's Cross")
        // The first pickup is covered by the zone table, which sets its zone on the controller.
        waitUntil("the pickup's time zone") { BookingController.timeZone.id == "Europe/London" }
        val deviceZone = TimeZone.getDefault()
        // The device zone is changed so the fallback can be told apart from the previous pickup's
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        try {
            // A pickup the zone table does not cover, per the test's name.
            activity.route("Vagar Airport", "King's Cross")
            waitUntil("the device's time zone") { BookingController.timeZone.id == "Asia/Tokyo" }
        } finally {
            // Restores the JVM-wide default so later tests keep their zone.
            TimeZone.setDefault(deviceZone)
        }
    }

    @Test
    fun noPaymentMethodsMakeTheQuoteInvalid() {
        val activity = signIn(chloe)
        // Waits until the wallet has been fetched and shows no payment method before routing.
        waitUntil("the empty wallet") { requestsTo("GetMyWallet").isNotEmpty() && activity.text(R.id.bookingPaymentMethod) == "Payment: none available" }
        // Counts vendor lookups so the test can show that routing with no payment method adds
        // none.
        val vendors = requestsTo("GetBookingVendor").size
        activity.route("10 Downing Street", "King's Cross")
        waitUntil("the quote invalid") { activity.text(R.id.bookingQuoteState) == "No price available for this journey" }
        assertFalse(activity.view(R.id.bookingBook).isEnabled)
        assertEquals(vendors, requestsTo("GetBookingVendor").size)
    }

    @Test
    fun aPickupOutsideTheVendorAreaShowsTheOfferError() {
        val activity = signIn(alice)
        // Counts offer searches so the test can show that a pickup outside the vendor area gets
        // its error without one.
        val offers = requestsTo("SearchBestOfferPapp5").size
        activity.route("Oxford Railway Station", "King's Cross")
        waitUntil("the offer error") { activity.text(R.id.bookingQuoteState) == "Sorry, we do not cover this pickup address." }
        assertFalse(activity.view(R.id.bookingBook).isEnabled)
        assertEquals(offers, requestsTo("SearchBestOfferPapp5").size)
    }

    @Test
    fun aRewardTheQuoteCannotApplyIsDropped() {
        val activity = signIn(alice)
        activity.route("10 Downing Street", "King's Cross")
        // Ticks the reward box after a quote, which sends a new offer search asking for the
        // reward.
        activity.quoted().view(R.id.bookingUseReward).performClick()
        // The refusal shows a dialog with the message and also unticks the box; both must be true
        // together.
        waitUntil("the reward refused and unticked") {
            dialog()?.findViewById<TextView>(android.R.id.message)?.text == "We couldn't apply your reward. Please try again." &&
                !activity.findViewById<CheckBox>(R.id.bookingUseReward)!!.isChecked
        }
        assertTrue(requestsTo("SearchBestOfferPapp5").last().body!!["useReward"].asBoolean)
        // The controller's flag is cleared too, so the next quote does not ask for the reward
        // again.
        assertFalse(BookingController.useReward)
    }

    @Test
    fun aPayAtEndCardThatExpiresBeforeThePickupCannotBook() {
        val activity = signIn(alice)
        activity.route("10 Downing Street", "King's Cross")
        activity.quoted()
        // The card expires at the end of August 2029; a pre-booking by card is charged at the end of the journey.
        BookingController.pickupDate = Calendar.getInstance().apply { set(2029, Calendar.OCTOBER, 1, 12, 0) }
        waitUntil("the pay-at-end quote shown with Book refused") {
            BookingController.isPayAtEnd && activity.text(R.id.bookingQuoteState) == "Price" && !activity.view(R.id.bookingBook).isEnabled
        }
        // A pickup before the expiry keeps the quote pay-at-end and makes Book enabled again.
        BookingController.pickupDate = Calendar.getInstance().apply { set(2029, Calendar.JULY, 1, 12, 0) }
        waitUntil("a bookable pay-at-end quote") { BookingController.isPayAtEnd && activity.view(R.id.bookingBook).isEnabled }
    }

    @Test
    fun logOutClearsTheBooking() {
        // Quotes a route first, so there is booking state for log out to clear.
        val activity = signIn(alice).apply { route("10 Downing Street", "King's Cross") }.quoted()
        ProfileController.unregisterFirebase() // the side menu's log out
        // Signs in again on the same activity, so the empty fields below must come from the
        // cleared controller and not from a new screen.
        signIn(alice, activity)
        assertEquals("Not chosen yet", activity.text(R.id.bookingPickupText))
        assertEquals("Choose a pickup and a destination", activity.text(R.id.bookingQuoteState))
        assertNull(BookingController.destination)
    }
}
