/*
 * Searches addresses for typed text, with an optional location to rank them. The result is posted
 * on the bus and keeps the query as a parameter, so each response carries the text it answers.
 */
package com.ralvirex.premiumapp3.feed

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.GetAddressByQueryResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Finds addresses matching typed text, nearest to a location when one is given. */
class GetAddressByQuery : BaseClass() {
    val query: String
        get() = parameters[QUERY] as String

    @SerializedName("AppGetAddressesByQueryResult")
    var payload: GetAddressByQueryResult? = null

    /**
     * Success needs both a successful status and filled content.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised } == true

    companion object {
        const val QUERY = "query"

        fun perform(query: String, near: LatLng?): Tasks.Deferred {
            // The location is optional. For example, near at (51.5, -0.12) adds latitude 51.5 and
            // longitude -0.12 beside the query, while null sends the query alone.
            val body = mutableMapOf<String, Any>(QUERY to query)
            near?.let {
                body["latitude"] = it.latitude
                body["longitude"] = it.longitude
            }
            val download = Tasks.Builder()
                .setUrl(AppGlobals.addressByQuery)
                .setBody(body)
                .setParameters(mapOf(QUERY to query))
                .build(GetAddressByQuery::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
