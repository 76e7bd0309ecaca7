package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The progress of placing a booking. Posts itself on the bus when built.
 */
class EVENT_PLACE_BOOKING_STATE(val state: State, val bookingId: Long? = null) {
    enum class State {
        PLACING, PLACED, FAILED
    }

    /**
     * bookingId defaults to null, so a handler cannot count on it being present.
     */
    init {
        Bus.post(this)
    }
}
