package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The booking being built is to be cleared. Posts itself on the bus when built.
 */
class EVENT_CLEAR_BOOKING {
    init {
        // Each construction posts once, so build it only when clearing.
        Bus.post(this)
    }
}
