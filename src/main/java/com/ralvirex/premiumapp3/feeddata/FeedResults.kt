package com.ralvirex.premiumapp3.feeddata

/** Reply of GetTravelPrograms: the programs of all the passenger's travel accounts. */
class GetTravelProgramsResult : BaseResult<ArrayList<GetTravelProgramContent>>()

/** Reply of GetMyWallet: the passenger's payment methods. */
class GetMyWalletResult : BaseResult<ArrayList<GetPaymentMethodsContent>>()

/** Reply of GetAppBookingListForUser: the passenger's bookings. */
class GetAppBookingListForUserResult : BaseResult<ArrayList<BookingContent>>()

/** Reply of AppGetAddressesByQuery: addresses matching the typed text. */
class GetAddressByQueryResult : BaseResult<ArrayList<AppAddress>>()

/** Reply of ValidateTravelProgramQA: Content is true when the answer is accepted. */
class ValidateTravelProgramQAResult : BaseResult<Boolean>()

/** Reply of GetPassengerCreditCard: whether a card is linked to the travel account. */
class PassengerCreditCardResult : BaseResult<PassengerCreditCardResult.Content>() {
    class Content {
        /**
         * Stays false when the reply omits it.
         */
        var hasCreditCard: Boolean = false
    }

    /**
     * False when Content is missing, so such a reply reads as no card.
     */
    val hasCreditCard: Boolean get() = isContentInitialised && content.hasCreditCard
}

/** Reply of Route: the journey's driving time and distance. */
class GetGoogleRouteResult : BaseResult<GetGoogleRouteResult.Content>() {
    class Content {
        /**
         * Null when the reply has no duration.
         */
        var durationMins: Long? = null
        var distanceMetres: Double? = null
    }

    /**
     * Null both when Content is missing and when no duration was sent; callers can't tell the two
     * apart.
     */
    val durationMins: Long? get() = if (isContentInitialised) content.durationMins else null
}
