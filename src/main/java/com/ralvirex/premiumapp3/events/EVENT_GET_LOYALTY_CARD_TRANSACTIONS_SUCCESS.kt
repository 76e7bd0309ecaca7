package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The loyalty card's transactions arrived. Posts itself on the bus when built.
 */
class EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS {
    init {
        // The transactions are not carried; building this object posts the signal.
        Bus.post(this)
    }
}
