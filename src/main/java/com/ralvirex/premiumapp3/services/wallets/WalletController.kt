package com.ralvirex.premiumapp3.services.wallets

import com.ralvirex.premiumapp3.events.EVENT_CLEAR_BOOKING
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_METHODS_UPDATED
import com.ralvirex.premiumapp3.feed.GetMyWallet
import com.ralvirex.premiumapp3.feeddata.GetPaymentMethodsContent
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.Tasks
import com.ralvirex.premiumapp3.utils.Timer
import org.greenrobot.eventbus.Subscribe
import java.util.TimerTask

/** The signed-in passenger's payment methods (null until GetMyWallet first answers). */
object WalletController {
    /**
     * Milliseconds.
     */
    private const val RETRY_DELAY: Long = 5000

    private var walletTask: Tasks.Deferred? = null
    private var retryTask: TimerTask? = null
    /**
     * Token at request time, compared with the current one when the reply arrives.
     */
    private var requestToken: String? = null
    private var wallet: List<GetPaymentMethodsContent>? = null

    /** Reading it while signed in with no wallet held or asked for starts a fetch. */
    val paymentMethods: List<GetPaymentMethodsContent>?
        get() {
            // The checks stop repeated reads from starting another fetch while one is running or a
            // retry is waiting.
            if (wallet == null && walletTask == null && retryTask == null && Tasks.hasToken()) sendGetMyWalletRequest()
            return wallet
        }

    /** Fetches the wallet; a failed fetch is retried every 5 s while signed in and no wallet is held. */
    fun sendGetMyWalletRequest() {
        if (!Tasks.hasToken()) return
        // Any waiting retry and running fetch are cancelled first, so at most one of each exists.
        retryTask?.cancel()
        retryTask = null
        walletTask?.cancel()
        requestToken = Tasks.getToken()
        walletTask = GetMyWallet.perform()
    }

    @Subscribe
    fun handle(response: GetMyWallet) {
        // Cleared before the token check, so a dropped reply still lets the next read start a
        // fetch.
        walletTask = null
        // A reply for a user who has since signed out (or changed) is dropped.
        if (Tasks.getToken() != requestToken) return
        if (response.isSuccess) {
            wallet = response.payload!!.content
            EVENT_PAYMENT_METHODS_UPDATED()
        } else if (wallet == null && Tasks.hasToken()) {
            retryTask = Timer.schedule(RETRY_DELAY) { sendGetMyWalletRequest() }
        }
    }

    /** The wallet stays; it is refreshed, as a placed booking can change what a card or account allows. */
    @Subscribe
    fun handle(event: EVENT_CLEAR_BOOKING) {
        // No wallet held means none was fetched yet, and the next read fetches it anyway.
        if (wallet != null) sendGetMyWalletRequest()
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        reset()
    }

    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        reset()
    }

    private fun reset() {
        retryTask?.cancel()
        retryTask = null
        walletTask?.cancel()
        walletTask = null
        wallet = null
    }

    /**
     * Registers when the object is first used. Replies that arrive before that are not received.
     */
    init {
        Bus.registerSubscriber(this)
    }
}
