package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The user's profile was saved. Posts itself on the bus when built.
 */
class EVENT_SAVE_PROFILE_RESPONSE {
    init {
        // No data is carried; construction alone posts the signal.
        Bus.post(this)
    }
}
