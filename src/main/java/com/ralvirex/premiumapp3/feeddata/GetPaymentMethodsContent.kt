package com.ralvirex.premiumapp3.feeddata

import com.ralvirex.premiumapp3.feeddata.PaymentMethod.PaymentType
import java.io.Serializable
import java.util.Calendar

/** One payment method of the passenger's wallet (GetMyWallet). */
data class GetPaymentMethodsContent(
    var paymentMethodId: Long = 0,
    var paymentType: PaymentType = PaymentType.INVALID,
    var displayName: String? = null,
    var isDefault: Boolean = false,
    var cV2Length: Int = 0,
    var doesTravelAccountRequireCard: Boolean = false,
    var creditCardData: CreditCardData? = null,
) : Serializable {
    /**
     * Any type but INVALID counts as valid, including a method whose type the wallet did not
     * report.
     */
    val isValid: Boolean get() = paymentType != PaymentType.INVALID
    val isCash: Boolean get() = paymentType.isCash
    val isCard: Boolean get() = paymentType.isCard
    val isAccount: Boolean get() = paymentType.isAccount
    val isGooglePay: Boolean get() = paymentType == PaymentType.GOOGLE_PAY
    val isPayPal: Boolean get() = paymentType == PaymentType.PAYPAL
    val isApplePay: Boolean get() = paymentType == PaymentType.APPLE_PAY

    fun isTravelAccount(): Boolean = paymentType == PaymentType.TRAVEL_ACCOUNT

    /** A card's expiry (month 1-12, four-digit year) and last digits; valid to the end of the expiry month. */
    data class CreditCardData(var expiryMonth: Int = 0, var expiryYear: Int = 0, var lastFour: String? = null) : Serializable {
        val isExpired: Boolean get() = isExpiredBy(Calendar.getInstance())

        /** Expired by the journey date; an ASAP journey (null) means now. */
        fun isExpiredByEndOfJourney(journeyDate: Calendar?): Boolean = isExpiredBy(journeyDate ?: Calendar.getInstance())

        private fun isExpiredBy(date: Calendar): Boolean {
            // A missing or out-of-range expiry never reads as expired.
            if (expiryYear <= 0 || expiryMonth !in 1..12) return false
            // A two-digit year is read as 20xx, so 25 and 2025 mean the same year.
            val year = if (expiryYear < 100) 2000 + expiryYear else expiryYear
            // Both sides are counted in months, and Calendar.MONTH is 0-based, hence +1. For a
            // card expiring 03/2025 the limit is 2025*12+3; any day in March 2025 gives the same
            // value and is not expired, but April 2025 gives one more and is expired.
            return date.get(Calendar.YEAR) * 12 + date.get(Calendar.MONTH) + 1 > year * 12 + expiryMonth
        }
    }

    companion object {
        /** Stands in when nothing valid is selected or the wallet has not arrived. */
        val invalidPaymentMethod = GetPaymentMethodsContent()
    }
}
