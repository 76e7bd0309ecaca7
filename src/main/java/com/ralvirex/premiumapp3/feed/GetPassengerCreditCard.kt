/*
 * Asks whether a payment method has a linked card. perform sends only the paymentMethodId in the
 * body and runs execute on an IO coroutine, returning a Tasks.Deferred over both. payload is
 * lateinit rather than nullable, so isSuccess must guard it before reading.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.PassengerCreditCardResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Asks whether the passenger has a card linked to a travel account. */
class GetPassengerCreditCard : BaseClass() {
    @SerializedName("GetPassengerCreditCardResult")
    lateinit var payload: PassengerCreditCardResult

    /**
     * isInitialized is checked first because reading the lateinit payload when the reply lacked
     * the field would throw; the status and content checks follow only after that.
     */
    override fun isSuccess(): Boolean = ::payload.isInitialized && payload.isStatusSuccess && payload.isContentInitialised

    companion object {
        fun perform(paymentMethodId: Long): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.getPassengerCreditCard)
                .setBody(mapOf("paymentMethodId" to paymentMethodId))
                .build(GetPassengerCreditCard::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
