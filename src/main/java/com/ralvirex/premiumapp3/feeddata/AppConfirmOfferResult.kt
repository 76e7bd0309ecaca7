package com.ralvirex.premiumapp3.feeddata

/** Reply of AppConfirmOffer: the placed booking's id and reference, and the price it was booked at. */
class AppConfirmOfferResult : OfferResult<AppConfirmOfferResult.Content>() {
    class Content {
        /**
         * Stays 0 when the reply carries no id.
         */
        var bookingId: Long = 0
        var bookingReference: String? = null
        var status: BookingStatus? = null
        var displayPrice: DisplayPrice? = null
        var currency: String? = null
    }
}
