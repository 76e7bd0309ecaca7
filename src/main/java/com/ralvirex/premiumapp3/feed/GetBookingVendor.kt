/*
 * Asks GetBookingVendor which vendor serves a journey, sending the pickup and destination
 * addresses, the pickup date and the vehicle specifications. The request object is kept as a
 * parameter, so the result posted on the bus can be read with the journey it answers. The download
 * runs on the IO dispatcher behind the returned Tasks.Deferred.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.GetBookingVendorResult
import com.ralvirex.premiumapp3.services.data.GetBookingVendorRequest
import com.ralvirex.premiumapp3.services.data.toUtcString
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Finds the vendor that serves a journey. */
class GetBookingVendor : BaseClass() {
    val request: GetBookingVendorRequest
        get() = parameters[REQUEST] as GetBookingVendorRequest

    @SerializedName("GetBookingVendorResult")
    var payload: GetBookingVendorResult? = null

    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised } == true

    companion object {
        const val REQUEST = "request"

        fun perform(request: GetBookingVendorRequest): Tasks.Deferred {
            // The pickup date is sent as toUtcString of its epoch milliseconds rather than as a
            // Date object.
            val body = mutableMapOf<String, Any>(
                "pickupAddress" to request.pickupAddress,
                "destinationAddress" to request.destinationAddress,
                "pickUpDate" to toUtcString(request.pickUpDate.time),
                "vehicleSpecifications" to request.vehicleSpecifications,
            )
            // Via stops are added only when set; a journey with one stop sends via1Address alone.
            request.via1Address?.let { body["via1Address"] = it }
            request.via2Address?.let { body["via2Address"] = it }
            val download = Tasks.Builder()
                .setUrl(AppGlobals.GetBookingVendor)
                .setBody(body)
                .setParameters(mapOf(REQUEST to request))
                .build(GetBookingVendor::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
