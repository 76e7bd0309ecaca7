/*
 * Requests the best offer for a journey. perform builds the body from request.toBody(), keeps the
 * request itself in the download's parameters, and runs execute on an IO coroutine, returning a
 * Tasks.Deferred. The request getter lets a reply be matched to its search, which the best-offer
 * cache relies on as its key.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.SearchBestOfferResult
import com.ralvirex.premiumapp3.services.data.SearchBestOfferRequest
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Gets the best offer (price, ETA) for the journey of a request. */
class SearchBestOffer : BaseClass() {
    enum class SearchType { Quote, Book }

    /**
     * Returns the request perform stored; the cast throws if the parameter is absent.
     */
    val request: SearchBestOfferRequest
        get() = parameters[REQUEST] as SearchBestOfferRequest

    @SerializedName("SearchBestOfferPapp5Result")
    var payload: SearchBestOfferResult? = null

    /**
     * A null payload, a non-Success status or missing content each give false.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised } == true

    companion object {
        const val REQUEST = "request"

        fun perform(request: SearchBestOfferRequest): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.searchBestOffer)
                .setBody(request.toBody())
                .setParameters(mapOf(REQUEST to request))
                .build(SearchBestOffer::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
