/*
 * Places the booking currently set up in BookingController. placeBooking checks it, snapshots it
 * into a BookingContent, sends AppConfirmOffer and reports PLACING. The AppConfirmOffer handler
 * matches the reply to the pending request, fills in the server's id, reference, status and price,
 * hands the booking to BookingListController and reports PLACED, or else reports FAILED.
 * pendingRequest doubles as the in-progress flag, so only one placement runs at a time, and
 * log-out and start-up cancel it.
 */
package com.ralvirex.premiumapp3.services

import com.ralvirex.premiumapp3.events.EVENT_CLEAR_BOOKING
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.events.EVENT_PLACE_BOOKING_STATE
import com.ralvirex.premiumapp3.events.EVENT_PLACE_BOOKING_STATE.State
import com.ralvirex.premiumapp3.feed.AppConfirmOffer
import com.ralvirex.premiumapp3.feed.SearchBestOffer
import com.ralvirex.premiumapp3.feeddata.BookingAddress
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.feeddata.BookingStatus
import com.ralvirex.premiumapp3.feeddata.BookingType
import com.ralvirex.premiumapp3.feeddata.PaymentMethod
import com.ralvirex.premiumapp3.services.data.SearchBestOfferRequest
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.ErrorUtility
import com.ralvirex.premiumapp3.utils.Tasks
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar
import java.util.Date

/** Places the booking built in BookingController (AppConfirmOffer) and reports PLACING, PLACED or FAILED. */
object PlaceBookingController {
    private var pendingRequest: SearchBestOfferRequest? = null
    private var pendingBooking: BookingContent? = null
    private var task: Tasks.Deferred? = null

    val isPlacing: Boolean
        get() = pendingRequest != null

    fun placeBooking() {
        // A second call while one is in flight is ignored and sends no state event.
        if (isPlacing) return
        val bc = BookingController
        // Fails at once, before any request, when there is nothing to book or the selected payment
        // method is invalid.
        if (!bc.hasBooking() || !bc.getPaymentMethod().isValid) {
            EVENT_PLACE_BOOKING_STATE(State.FAILED)
            return
        }
        val request = SearchBestOfferRequest(SearchBestOffer.SearchType.Book, promoCode = bc.promoCode, useReward = bc.useReward, cardOnFile = bc.isCard)
        pendingRequest = request
        // The snapshot is taken now, so later changes in BookingController do not alter what is
        // recorded on success.
        pendingBooking = buildBooking()
        EVENT_PLACE_BOOKING_STATE(State.PLACING)
        task = AppConfirmOffer.perform(request, bc.cv2, bc.driverNote, bc.travelProgram?.id)
    }

    /** The booking as the passenger set it up; the reply adds its id, reference and final price. */
    private fun buildBooking(): BookingContent {
        val bc = BookingController
        val paymentType = bc.paymentMethodType
        return BookingContent().apply {
            fromAddress = bc.pickup?.let { BookingAddress.from(it) }
            via1Address = bc.via1?.let { BookingAddress.from(it) }
            via2Address = bc.via2?.let { BookingAddress.from(it) }
            toAddress = bc.destination?.let { BookingAddress.from(it) }
            flightNumber = bc.pickup?.flightDetails?.flightNumber
            paymentMethod = PaymentMethod(paymentType, PaymentMethod.OfferPaymentExpectation(bc.isPayAtEnd))
            this.paymentType = paymentType.code
            pickUpASAP = bc.isAsapBooking
            // A missing pickup date falls back to the current time.
            utcPickupDate = (bc.pickupDate ?: Calendar.getInstance()).time
            // Example: a scheduled booking is PreBooking, and an ASAP one is AsapSpecific when the
            // setting allows it, else AsapAny.
            bookingType = when {
                !bc.isAsapBooking -> BookingType.PreBooking.value
                SettingsController.allowAsapSpecific() -> BookingType.AsapSpecific.value
                else -> BookingType.AsapAny.value
            }
            currency = bc.quoteCurrency
            displayPrice = bc.displayPrice
            pricingMethod = if (bc.isFixedPrice) "fixed" else "estimated"
            vendorId = bc.vendorId
            hasPromo = bc.hasPromoCode()
            hasLoyalty = bc.useReward
            pickupMessage = bc.driverNote
            vehicleSpecification = SettingsController.getVehicleSpecification(bc.vehicleSpecification)?.name
        }
    }

    @Subscribe
    fun handle(response: AppConfirmOffer) {
        // This identity check makes only the reply to the current request count. After a reset
        // pendingRequest is null, so late replies are ignored.
        if (response.request !== pendingRequest) return
        val booking = pendingBooking!!
        // State is cleared before any event is sent, so a listener can start a new placement right
        // away.
        clearPending()
        val payload = response.payload
        // The failure message is stored for display before the success check below.
        if (payload?.isError == true) {
            AnalyticsController.logOfferError(payload)
            BookingController.displayFailureMessage = ErrorUtility.getFailureReason(payload).errorMessage
        }
        if (!response.isSuccess) {
            EVENT_PLACE_BOOKING_STATE(State.FAILED)
            return
        }
        val content = payload!!.content
        // bookingId is converted with toInt, while the PLACED event carries the original value.
        booking.bookingId = content.bookingId.toInt()
        booking.bookingReference = content.bookingReference
        // A reply without a status is treated as Confirmed.
        booking.status = content.status ?: BookingStatus.Confirmed
        content.displayPrice?.let { booking.displayPrice = it }
        content.currency?.let { booking.currency = it }
        booking.utcBookingDate = Date()
        AnalyticsController.logBooking(booking)
        BookingListController.addBooking(booking)
        EVENT_PLACE_BOOKING_STATE(State.PLACED, content.bookingId)
        EVENT_CLEAR_BOOKING()
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        // Cancelling and clearing let the next placeBooking start fresh, and no state event is
        // sent.
        task?.cancel()
        clearPending()
    }

    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        task?.cancel()
        clearPending()
    }

    private fun clearPending() {
        task = null
        pendingRequest = null
        pendingBooking = null
    }

    init {
        Bus.registerSubscriber(this)
    }
}
