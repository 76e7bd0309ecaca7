/*
 * Asks the server to send a one-time code to a telephone number. perform puts the number in both
 * the body and the parameters, runs execute on an IO coroutine with the optional handler, and
 * returns a Tasks.Deferred. The telephone getter lets the reply tell which number the code went
 * to.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.SendOTPCodeResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Has the server send a one-time code by SMS to the telephone number. */
class SendOTPCode : BaseClass() {
    @SerializedName("SendOTPCodeResult")
    var payload: SendOTPCodeResult? = null

    val telephone: String
        get() = parameters[TELEPHONE] as String

    /**
     * Only the status is checked here, so a Success reply with no content still counts as success.
     */
    override fun isSuccess(): Boolean = payload?.isStatusSuccess == true

    companion object {
        /**
         * This key names both the body field sent to the server and the parameter read back, so
         * changing it changes the request.
         */
        private const val TELEPHONE = "telephone"

        fun perform(telephone: String, responseHandler: ((SendOTPCode) -> Unit)? = null): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.sendOTPCode)
                .setBody(mapOf(TELEPHONE to telephone))
                .setParameters(mapOf(TELEPHONE to telephone))
                .build(SendOTPCode::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download, responseHandler) })
        }
    }
}
