package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * GetPassengerCreditCard answered whether a card is linked to the account. Posts itself on the bus when built.
 */
class EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS(val isCardLinked: Boolean) {
    init {
        // false means no linked card, which is an answer, not a failure.
        Bus.post(this)
    }
}
