/*
 * Fetches travel programs for a date. perform sends just that date and stores the whole request in
 * the download's parameters, then runs execute on an IO coroutine and returns a Tasks.Deferred
 * over both. The request getter gives the reply access to what was asked, which the cache uses as
 * its key.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.GetTravelProgramsResult
import com.ralvirex.premiumapp3.services.data.GetTravelProgramsRequest
import com.ralvirex.premiumapp3.services.data.toUtcString
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Gets the travel programs of the passenger's travel accounts valid at a date. */
class GetTravelPrograms : BaseClass() {
    /**
     * Reads back what perform stored under REQUEST; on an instance built without that parameter,
     * the cast throws.
     */
    val request: GetTravelProgramsRequest
        get() = parameters[REQUEST] as GetTravelProgramsRequest

    @SerializedName("GetTravelProgramsResult")
    lateinit var payload: GetTravelProgramsResult

    override fun isSuccess(): Boolean = ::payload.isInitialized && payload.isStatusSuccess && payload.isContentInitialised

    companion object {
        const val REQUEST = "request"

        fun perform(request: GetTravelProgramsRequest): Tasks.Deferred {
            // The body carries only the request's date as a UTC string, so requests differing in
            // other fields reach the server as the same query.
            val download = Tasks.Builder()
                .setUrl(AppGlobals.travelPrograms)
                .setBody(mapOf("date" to toUtcString(request.date.time)))
                .setParameters(mapOf(REQUEST to request))
                .build(GetTravelPrograms::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
