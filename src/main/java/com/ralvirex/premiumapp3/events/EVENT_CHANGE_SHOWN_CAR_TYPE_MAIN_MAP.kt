package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The vehicle type shown on the main map changed. Posts itself on the bus when built.
 */
class EVENT_CHANGE_SHOWN_CAR_TYPE_MAIN_MAP {
    init {
        // Constructing the object is the post; there is no separate send call.
        Bus.post(this)
    }
}
