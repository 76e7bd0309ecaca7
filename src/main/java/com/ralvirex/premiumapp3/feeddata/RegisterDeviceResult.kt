package com.ralvirex.premiumapp3.feeddata

import com.google.gson.JsonElement

/** Reply of (Un)RegisterDeviceForNotifications; the status alone tells the outcome. */
class RegisterDeviceResult : BaseResult<JsonElement>() {
    /**
     * The content is never read; only the Status decides the outcome.
     */
    val isSuccessfulRegister: Boolean
        get() = isStatusSuccess
}
