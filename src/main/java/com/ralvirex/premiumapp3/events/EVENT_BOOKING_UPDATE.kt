package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The booking being built, its quote or its payment changed. Posts itself on the bus when built.
 */
class EVENT_BOOKING_UPDATE {
    init {
        // There is no payload, so a subscriber learns only that something changed.
        Bus.post(this)
    }
}
