package com.ralvirex.premiumapp3.services

import android.content.Context
import com.ralvirex.premiumapp3.ApplicationInstance
import java.util.UUID

/**
 * Stands in for the push service (Firebase Cloud Messaging): gives this install a stable device
 * token, made once and kept in SharedPreferences, for (Un)RegisterDeviceForToken.
 */
object PushTokenProvider {
    private const val NAME = "push_token"
    private const val KEY = "device_token"

    val token: String
        @Synchronized get() {
            val prefs = ApplicationInstance.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
            return prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY, it).apply()
            }
        }
}
