package com.ralvirex.premiumapp3.feeddata

/** Reply of GetBookingVendor: which vendor serves the journey and whether it is the app's local one. */
class GetBookingVendorResult : OfferResult<GetBookingVendorResult.Content>() {
    class Content {
        var vendorId: String? = null
        var vendorName: String? = null
        var isVendorLocal: Boolean? = null
    }

    /**
     * Null when contentOrNull is null or the field was not sent.
     */
    val vendorId: String? get() = contentOrNull?.vendorId
    /**
     * Null is neither local nor remote, so don't treat it as false.
     */
    val isVendorLocal: Boolean? get() = contentOrNull?.isVendorLocal
}
