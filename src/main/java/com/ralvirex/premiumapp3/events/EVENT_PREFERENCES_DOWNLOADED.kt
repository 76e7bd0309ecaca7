package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The app preferences were downloaded and applied. Posts itself on the bus when built.
 */
class EVENT_PREFERENCES_DOWNLOADED {
    init {
        Bus.post(this)
    }
}
