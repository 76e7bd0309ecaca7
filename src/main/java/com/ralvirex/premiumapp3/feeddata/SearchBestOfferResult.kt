/*
 * Holds the SearchBestOffer reply body and exposes each of its fields on the result itself, so
 * callers read quote fields without going through content. Every accessor reads through
 * contentOrNull, so a reply whose content was never set yields null or false instead of failing.
 */
package com.ralvirex.premiumapp3.feeddata

/** Reply of SearchBestOffer: the quote, ETAs, vendor message and the passenger's loyalty balance. */
class SearchBestOfferResult : OfferResult<SearchBestOfferResult.Content>() {
    class Content {
        var displayPrice: DisplayPrice? = null
        var currency: String? = null
        var isFixedPrice: Boolean = false
        var isPayAtEnd: Boolean = false
        var hasLoyalty: Boolean = false
        var loyaltyBalance: Double? = null
        var cabExchangeVendorId: String? = null
        var displayETA: Long? = null
        var averageETA: Long? = null
        var vendorMessage: String? = null
    }

    val displayPrice: DisplayPrice? get() = contentOrNull?.displayPrice
    val currency: String? get() = contentOrNull?.currency
    /**
     * Comparing with true turns missing content into false rather than a nullable Boolean.
     */
    val isFixedPrice: Boolean get() = contentOrNull?.isFixedPrice == true
    val isPayAtEnd: Boolean get() = contentOrNull?.isPayAtEnd == true
    val hasLoyalty: Boolean get() = contentOrNull?.hasLoyalty == true
    val loyaltyBalance: Double? get() = contentOrNull?.loyaltyBalance
    val cabExchangeVendorId: String? get() = contentOrNull?.cabExchangeVendorId
    val displayETA: Long? get() = contentOrNull?.displayETA
    val averageETA: Long? get() = contentOrNull?.averageETA

    fun vendorMessage(): String? = contentOrNull?.vendorMessage
}
