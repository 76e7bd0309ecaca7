/*
 * Posts the device token and the build's version code to the notification registration endpoint on
 * an IO coroutine. The reply's RegisterDeviceForNotificationsResult object fills the nullable
 * payload. isSuccess reports failure when payload stays null.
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

// Registers the device's notification token with the server.
class RegisterDeviceForToken : BaseClass() {
    @SerializedName("RegisterDeviceForNotificationsResult")
    private var payload: RegisterDeviceResult? = null

    override fun isSuccess(): Boolean {
        // The null check comes first, so the !! cannot throw here. Success rests on
        // isSuccessfulRegister rather than the status flags the other feeds check.
        return (payload != null) && payload!!.isSuccessfulRegister
    }

    companion object {
        private val DEVICE_TOKEN = "deviceToken"
        private val APP_VERSION = "appVersion"

        fun perform(deviceToken: String): Tasks.Deferred {
            val body = mutableMapOf<String, Any>()
            body[DEVICE_TOKEN] = deviceToken
            // The body sends the numeric version code, not the version name, under appVersion.
            body[APP_VERSION] = BuildConfig.VERSION_CODE

            val download = Tasks.Builder()
                    .setUrl(AppGlobals.registerNotifications)
                    .setBody(body)
                    .build(RegisterDeviceForToken::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async {execute(download)})
        }
    }
}
