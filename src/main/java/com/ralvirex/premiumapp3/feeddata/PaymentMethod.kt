package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** The payment method of a booking; `type` is the numeric code of its payment type. */
data class PaymentMethod(
    var paymentType: PaymentType? = null,
    var offerPaymentExpectation: OfferPaymentExpectation? = null,
) : Serializable {
    val type: Int
        get() = paymentType?.code ?: PaymentType.INVALID.code

    /** What the offer expects of the payment, e.g. taking it at the end of the journey. */
    data class OfferPaymentExpectation(var isPayAtEnd: Boolean = false) : Serializable

    /** Kinds of payment (JSON: the constant's name). Card and the external wallets can be charged at the end. */
    enum class PaymentType(val code: Int, val prettyName: String) {
        INVALID(0, "Invalid"),
        CASH(1, "Cash"),
        CARD(2, "Card"),
        ACCOUNT(3, "Account"),
        TRAVEL_ACCOUNT(4, "TravelAccount"),
        GOOGLE_PAY(5, "GooglePay"),
        PAYPAL(6, "PayPal"),
        APPLE_PAY(7, "ApplePay");

        val isCash: Boolean get() = this == CASH
        val isCard: Boolean get() = this == CARD
        /**
         * A travel account is an account too, so isAccount covers both kinds.
         */
        val isAccount: Boolean get() = this == ACCOUNT || this == TRAVEL_ACCOUNT
        val isExternalPayment: Boolean get() = this == GOOGLE_PAY || this == PAYPAL || this == APPLE_PAY
        /**
         * Cash and account billing are never pay-at-end.
         */
        val isPayAtEnd: Boolean get() = isCard || isExternalPayment

        /** Promotions and rewards apply to what the passenger pays, not to account billing. */
        fun doesSupportDiscounts(): Boolean = isCash || isCard || isExternalPayment
    }
}
