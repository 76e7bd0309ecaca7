package com.ralvirex.premiumapp3.services.data

/** A reply that can refuse an offer with a numeric error code (see ErrorUtility for the codes). */
interface OfferError {
    /**
     * Null where the reply carries no code.
     */
    fun errorCode(): Int?
}
