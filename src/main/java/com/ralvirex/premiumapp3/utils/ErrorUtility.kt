/*
 * Turns an OfferError into a FailureReason: the text to show, and whether the failure concerns the
 * promotion code. The text comes from the code table first, then the server's non-blank message,
 * then a general message.
 */
package com.ralvirex.premiumapp3.utils

import com.ralvirex.premiumapp3.feeddata.BaseResult
import com.ralvirex.premiumapp3.services.data.OfferError

/**
 * Messages for offer error codes. Codes 40-49 are promotion-code errors (the booking drops the code
 * and quotes again); 33 means cash is not accepted for the journey. Unknown codes use the server's
 * Message, else a general message.
 */
object ErrorUtility {
    class FailureReason(val errorMessage: String?, val isPromoError: Boolean)

    /**
     * An inclusive range, so codes 44 to 49 have no text of their own here but still count as
     * promotion errors.
     */
    private val PROMO_CODES = 40..49

    private val messages = mapOf(
        1 to "No vehicles are available for this journey at the moment.",
        2 to "Sorry, we do not cover this pickup address.",
        3 to "Sorry, we do not cover this destination.",
        4 to "The pickup time is not available. Please choose another time.",
        5 to "This vehicle type is not available for this journey.",
        33 to "Cash is not accepted for this journey. Please choose another payment method.",
        40 to "The promotion code is not valid.",
        41 to "The promotion code has expired.",
        42 to "The promotion code has already been used.",
        43 to "The promotion code cannot be used for this journey.",
        50 to "The reward could not be applied to this journey.",
        60 to "The payment was declined. Please check your card or choose another payment method.",
        61 to "The card has expired. Please choose another payment method.",
    )

    private const val GENERAL_MESSAGE = "Sorry, we could not get a price for this journey. Please try again."

    fun getFailureReason(error: OfferError): FailureReason {
        val code = error.errorCode()
        // Uses the server text only when the error is a BaseResult and its message is not blank.
        val serverMessage = (error as? BaseResult<*>)?.message?.takeIf { it.isNotBlank() }
        // Code 41 gives its table text. Code 44 gives the server's message, or the general one
        // when that is blank. A null code skips the table.
        val message = code?.let { messages[it] } ?: serverMessage ?: GENERAL_MESSAGE
        // A null code never counts as a promotion error.
        return FailureReason(message, code != null && code in PROMO_CODES)
    }
}
