/*
 * Tracks the reward balance from successful SearchBestOffer replies and sets it to zero on log-out
 * and start-up.
 */
package com.ralvirex.premiumapp3.services

import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.feed.SearchBestOffer
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** The passenger's loyalty (reward) balance, as the latest quote reports it. */
object LoyaltyController {
    var balance: Double = 0.0
        private set

    @Subscribe
    fun handle(response: SearchBestOffer) {
        // A reply without a balance keeps the previous value rather than resetting it.
        if (response.isSuccess) response.payload?.loyaltyBalance?.let { balance = it }
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        balance = 0.0
    }

    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        balance = 0.0
    }

    init {
        Bus.registerSubscriber(this)
    }
}
