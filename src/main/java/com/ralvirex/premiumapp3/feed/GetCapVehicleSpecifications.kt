/*
 * Fetches vehicle specifications for one account on an IO coroutine and keeps the original request
 * with the reply. perform puts the account id, the build's agent id and active=true into the body.
 * It also stores the request in the parameters under REQUEST, where the request getter reads it
 * back. The reply's GetAppVehicleSpecificationsResult object fills payload, and an optional
 * responseHandler is passed on to execute.
 */
package com.ralvirex.premiumapp3.feed

import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.feeddata.CapVehicleSpecificationsResult
import com.ralvirex.premiumapp3.services.data.GetCapVehicleSpecificationsRequest
import com.ralvirex.premiumapp3.utils.Tasks
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class GetCapVehicleSpecifications : BaseClass() {
    val request: GetCapVehicleSpecificationsRequest
        get() = parameters[REQUEST] as GetCapVehicleSpecificationsRequest

    @SerializedName("GetAppVehicleSpecificationsResult")
    lateinit var payload: CapVehicleSpecificationsResult

    val capVehicleSpecifications: ArrayList<CapVehicleSpecificationsResult.CapVehicleSpecifications>
        get() = payload.capVehicleSpecifications

    override fun isSuccess(): Boolean {
        // The order matters: the list is read only after payload is known to be set. An empty list
        // counts as failure even when the status is success.
        return (::payload.isInitialized && payload.isContentInitialised
                && !capVehicleSpecifications.isEmpty() && payload.isStatusSuccess)
    }

    companion object {
        private const val CAP_ACCOUNT_ID = "capAccountId"
        private const val TARGET_AGENT_ID = "targetAgentId"
        private const val ACTIVE = "active"
        const val REQUEST = "request"

        fun perform(request: GetCapVehicleSpecificationsRequest, responseHandler: ((GetCapVehicleSpecifications) -> Unit)?): Tasks.Deferred {
            val body = mutableMapOf<String, Any>(CAP_ACCOUNT_ID to request.capAccountId,
                    TARGET_AGENT_ID to BuildConfig.AGENT_ID,
                    ACTIVE to true)
            val parameters = mutableMapOf<String, Any>(REQUEST to request)
            val download = Tasks.Builder()
                    .setUrl(AppGlobals.capVehicleSpecifications)
                    .setBody(body)
                    .setParameters(parameters)
                    .build(GetCapVehicleSpecifications::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async {execute(download, responseHandler)})
        }

    }
}
