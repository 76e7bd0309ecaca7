package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The side menu's background image was downloaded. Posts itself on the bus when built.
 */
class EVENT_DRAWER_BACKGROUND_BITMAP_LOADED {
    init {
        // This is a signal only; the bitmap is not carried in the event.
        Bus.post(this)
    }
}
