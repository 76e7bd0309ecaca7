/*
 * Asks the routing endpoint for a route and holds its reply. perform turns the request's waypoints
 * into the body, keeps the request in the download's parameters, and runs execute on an IO
 * coroutine with the optional handler. The returned Tasks.Deferred wraps both the download and
 * that job, and the request getter reads the stored request back so a reply can be tied to what
 * was asked.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.GetGoogleRouteResult
import com.ralvirex.premiumapp3.services.data.GetGoogleRouteRequest
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Gets the driving time of a route through the request's waypoints. */
class GetGoogleRoute : BaseClass() {
    val request: GetGoogleRouteRequest
        get() = parameters[REQUEST] as GetGoogleRouteRequest

    @SerializedName("RouteResult")
    var payload: GetGoogleRouteResult? = null

    /**
     * A null payload gives false, as does a payload without a Success status or without content.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised } == true

    companion object {
        const val REQUEST = "request"

        fun perform(request: GetGoogleRouteRequest, responseHandler: ((GetGoogleRoute) -> Unit)? = null): Tasks.Deferred {
            // Each waypoint becomes a latitude/longitude map, so two waypoints give {waypoints:
            // [{latitude, longitude}, {latitude, longitude}]}; an empty waypoint list is sent as
            // an empty array.
            val waypoints = request.waypoints.map { mapOf("latitude" to it.latitude, "longitude" to it.longitude) }
            val download = Tasks.Builder()
                .setUrl(AppGlobals.routing)
                .setBody(mapOf("waypoints" to waypoints))
                .setParameters(mapOf(REQUEST to request))
                .build(GetGoogleRoute::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download, responseHandler) })
        }
    }
}
