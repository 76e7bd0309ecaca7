package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * GetPassengerCreditCard failed. Posts itself on the bus when built.
 */
class EVENT_GET_PASSENGER_CREDIT_CARD_ERROR {
    init {
        // This carries no error detail; constructing it is the whole post.
        Bus.post(this)
    }
}
