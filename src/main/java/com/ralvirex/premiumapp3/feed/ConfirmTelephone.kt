/*
 * Submits a telephone number to confirmTelephone on the IO dispatcher and hands the reply to
 * responseHandler, or posts it on the bus when no handler is given. The number is sent in the body
 * and is also kept as a parameter, so telephone can still be read after a failed call.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.ConfirmTelephoneResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Asks the server to accept a telephone number (E.164) for phone sign-in. */
class ConfirmTelephone : BaseClass() {
    @SerializedName("ConfirmTelephoneResult")
    var payload: ConfirmTelephoneResult? = null

    /**
     * Uses the number echoed in the reply's content once that content is initialised and non-null,
     * and otherwise falls back to the number that was sent.
     */
    val telephone: String
        get() = payload?.takeIf { it.isContentInitialised }?.content?.telephone ?: parameters[TELEPHONE] as String

    /**
     * Only the status is checked here, so a success reply without content still counts as success.
     */
    override fun isSuccess(): Boolean = payload?.isStatusSuccess == true

    companion object {
        private const val TELEPHONE = "telephone"

        fun perform(telephone: String, responseHandler: ((ConfirmTelephone) -> Unit)? = null): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.confirmTelephone)
                .setBody(mapOf(TELEPHONE to telephone))
                .setParameters(mapOf(TELEPHONE to telephone))
                .build(ConfirmTelephone::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download, responseHandler) })
        }
    }
}
