package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The app (re)starts: every controller resets its state. Posts itself on the bus when built.
 */
class EVENT_INITIALISE {
    init {
        // Every controller resets on it, so build one per restart.
        Bus.post(this)
    }
}
