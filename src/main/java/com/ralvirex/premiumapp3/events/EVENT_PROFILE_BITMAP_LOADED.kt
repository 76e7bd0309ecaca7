package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The user's profile picture was downloaded. Posts itself on the bus when built.
 */
class EVENT_PROFILE_BITMAP_LOADED {
    init {
        Bus.post(this)
    }
}
