package com.ralvirex.premiumapp3.services.data

import com.ralvirex.premiumapp3.feed.SearchBestOffer
import com.ralvirex.premiumapp3.feeddata.GetPaymentMethodsContent
import com.ralvirex.premiumapp3.feeddata.StageAddress
import com.ralvirex.premiumapp3.services.BookingController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A quote (or booking) search. Everything past the first four arguments is taken from
 * BookingController when the request is built, so two requests built from the same booking are equal.
 */
data class SearchBestOfferRequest(
    val searchType: SearchBestOffer.SearchType,
    val promoCode: String?,
    val useReward: Boolean,
    val cardOnFile: Boolean,
    val pickupAddress: StageAddress? = BookingController.pickup?.let { StageAddress(it) },
    val via1Address: StageAddress? = BookingController.via1?.let { StageAddress(it) },
    val via2Address: StageAddress? = BookingController.via2?.let { StageAddress(it) },
    val destinationAddress: StageAddress? = BookingController.destination?.let { StageAddress(it) },
    val vehicleSpecificationId: Int = BookingController.vehicleSpecification,
    val paymentMethod: GetPaymentMethodsContent? = BookingController.getPaymentMethod(),
    /** Null for an ASAP booking. */
    val pickupDate: Calendar? = BookingController.pickupDate,
    val vendorId: String? = BookingController.vendorId,
) {
    // Equality covers the booking fields too, so a change to the booking makes a different
    // request.
    fun isSame(other: SearchBestOfferRequest?): Boolean = this == other

    /** The request body (without the defaults Tasks adds). */
    fun toBody(): MutableMap<String, Any> {
        val body = mutableMapOf<String, Any>(
            "searchType" to searchType.name,
            "useReward" to useReward,
            "cardOnFile" to cardOnFile,
            "vehicleSpecificationId" to vehicleSpecificationId,
            "asap" to (pickupDate == null),
        )
        // Null fields are left out of the body, not sent as null.
        promoCode?.let { body["promoCode"] = it }
        pickupAddress?.let { body["pickupAddress"] = it }
        via1Address?.let { body["via1Address"] = it }
        via2Address?.let { body["via2Address"] = it }
        destinationAddress?.let { body["destinationAddress"] = it }
        paymentMethod?.let {
            body["paymentMethodId"] = it.paymentMethodId
            body["paymentType"] = it.paymentType.name
        }
        // Sent in UTC, whatever the device's time zone.
        pickupDate?.let { body["pickupDate"] = toUtcString(it.time) }
        vendorId?.let { body["vendorId"] = it }
        return body
    }
}

/** Dates in request bodies: ISO-8601 in UTC, e.g. "2025-03-01T14:30:00Z". */
fun toUtcString(date: Date): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
