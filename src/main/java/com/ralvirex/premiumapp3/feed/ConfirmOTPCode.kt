/*
 * Sends the telephone number and the typed SMS code to confirmOTPCode on the IO dispatcher. The
 * parsed reply goes to responseHandler when one is given, otherwise onto the bus.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.SignInResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Checks the SMS code for the telephone number; a right code gives the session token. */
class ConfirmOTPCode : BaseClass() {
    @SerializedName("ConfirmOTPCodeResult")
    var payload: SignInResult? = null

    /**
     * A successful status is not enough on its own: the token must also be non-blank, so a success
     * reply with an empty or null token counts as failure.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && !it.token.isNullOrBlank() } == true

    companion object {
        fun perform(telephone: String, code: String, responseHandler: ((ConfirmOTPCode) -> Unit)? = null): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.confirmOTPCode)
                .setBody(mapOf("telephone" to telephone, "code" to code))
                .build(ConfirmOTPCode::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download, responseHandler) })
        }
    }
}
