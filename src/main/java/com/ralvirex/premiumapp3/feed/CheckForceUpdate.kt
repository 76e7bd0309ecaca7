/*
 * Sends the app's version name to the profile endpoint on an IO coroutine and judges the reply.
 * The reply's GetMyProfileResult object fills payload. isSuccess accepts a status of either
 * success or warning.
 */
package com.ralvirex.premiumapp3.feed

import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.feeddata.ForceUpdateResult
import com.ralvirex.premiumapp3.utils.Tasks
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CheckForceUpdate: BaseClass() {
    @SerializedName("GetMyProfileResult")
    lateinit var payload: ForceUpdateResult

    /**
     * Reading a lateinit payload before it is set throws, so callers can test this first.
     */
    val isPayloadInitialised: Boolean
        get() {
            return ::payload.isInitialized
        }

    override fun isSuccess(): Boolean {
        // A missing payload counts as failure, and the short-circuit keeps the status read from
        // throwing.
        return ::payload.isInitialized && payload.isStatusSuccessOrWarning
    }

    companion object {
        private const val APP_VERSION = "appVersion"

        fun perform(): Tasks.Deferred {
            val body = mutableMapOf<String, Any>(APP_VERSION to BuildConfig.VERSION_NAME)
            val download = Tasks.Builder()
                    .setUrl(AppGlobals.getMyProfile)
                    .setBody(body)
                    .build(CheckForceUpdate::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async {execute(download)})
        }
    }
}
