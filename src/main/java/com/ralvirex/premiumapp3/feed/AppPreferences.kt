/*
 * Asks the server for the application preferences on an IO coroutine and reports whether the reply
 * succeeded. perform builds the request body and hands it to Tasks.Builder with this class as the
 * target. The reply's GetAppPreferencesResult object fills payload, which isSuccess then checks.
 */
package com.ralvirex.premiumapp3.feed

import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.feeddata.AppPreferencesResult
import com.ralvirex.premiumapp3.utils.Tasks
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class AppPreferences: BaseClass() {
    @SerializedName("GetAppPreferencesResult")
    lateinit var payload: AppPreferencesResult

    override fun isSuccess(): Boolean {
        // The isInitialized check runs first, so reading payload cannot throw when the reply had
        // no such key.
        return ::payload.isInitialized && payload.isContentInitialised && payload.isStatusSuccess
    }

    companion object {
        private const val APP_VERSION = "appVersion"
        private const val LAST_MODIFIED = "lastModified"

        fun perform(lastModified: String): Tasks.Deferred {
            val body = mutableMapOf<String, Any>(APP_VERSION to BuildConfig.VERSION_NAME)

            // An empty lastModified leaves the key out, so the body carries only appVersion.
            if (lastModified.isNotEmpty()) {
                body[LAST_MODIFIED] = lastModified
            }

            val download = Tasks.Builder()
                    .setUrl(AppGlobals.applicationPreferences)
                    .setBody(body)
                    .build(AppPreferences::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async {execute(download)})
        }
    }
}
