/*
 * Places a booking by posting the offer request's body to the confirmOffer endpoint. The CV2, the
 * driver note and the travel programme id are added only when present. The request object is kept
 * as a parameter, so the result posted on the bus carries the request it answers. perform starts
 * the download on the IO dispatcher and returns the Tasks.Deferred at once.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.AppConfirmOfferResult
import com.ralvirex.premiumapp3.services.data.SearchBestOfferRequest
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Places the booking of a Book-type offer request. */
class AppConfirmOffer : BaseClass() {
    val request: SearchBestOfferRequest
        get() = parameters[REQUEST] as SearchBestOfferRequest

    @SerializedName("AppConfirmOfferResult")
    var payload: AppConfirmOfferResult? = null

    /**
     * A missing payload, a failed status, content that was not filled, or an error flag each make
     * the call a failure.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised && !it.isError } == true

    companion object {
        const val REQUEST = "request"

        fun perform(request: SearchBestOfferRequest, cv2: String, driverNote: String?, travelProgramId: Long?): Tasks.Deferred {
            val body = request.toBody()
            // An empty CV2 and a blank or null driver note are left out of the body rather than
            // sent as empty fields.
            if (cv2.isNotEmpty()) body["cv2"] = cv2
            driverNote?.takeIf { it.isNotBlank() }?.let { body["driverNote"] = it }
            travelProgramId?.let { body["travelProgramId"] = it }
            val download = Tasks.Builder()
                .setUrl(AppGlobals.confirmOffer)
                .setBody(body)
                .setParameters(mapOf(REQUEST to request))
                .build(AppConfirmOffer::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
