package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The user logged out: every controller clears the user's data. Posts itself on the bus when built.
 */
class EVENT_LOG_OUT {
    init {
        // Each instance triggers every controller's clear, so build one per log-out.
        Bus.post(this)
    }
}
