/*
 * Mirrors the registration request against the unregister endpoint, with the same token and
 * version-code body, run on an IO coroutine. The reply's UnRegisterDeviceForNotificationsResult
 * object is parsed into a RegisterDeviceResult.
 */
package com.ralvirex.premiumapp3.feed

import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.feeddata.RegisterDeviceResult
import com.ralvirex.premiumapp3.utils.Tasks
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class UnRegisterDeviceForToken : BaseClass() {
    @SerializedName("UnRegisterDeviceForNotificationsResult")
    private var payload: RegisterDeviceResult? = null

    override fun isSuccess(): Boolean {
        // Unlike registration, a warning status also counts as success here. A null payload counts
        // as failure, and the check runs before the !!.
        return (payload != null) && payload!!.isStatusSuccessOrWarning
    }

    companion object {
        private val DEVICE_TOKEN = "deviceToken"
        private val APP_VERSION = "appVersion"

        fun perform(deviceToken: String): Tasks.Deferred {
            val body = mutableMapOf<String, Any>()
            body[DEVICE_TOKEN] = deviceToken
            body[APP_VERSION] = BuildConfig.VERSION_CODE

            val download = Tasks.Builder()
                    .setUrl(AppGlobals.unregisterNotifications)
                    .setBody(body)
                    .build(UnRegisterDeviceForToken::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async {execute(download)})
        }
    }
}
