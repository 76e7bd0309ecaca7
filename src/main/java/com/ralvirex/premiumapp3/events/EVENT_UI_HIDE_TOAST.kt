package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The toast shown is to be hidden. Posts itself on the bus when built.
 */
class EVENT_UI_HIDE_TOAST(val immediately: Boolean) {
    init {
        // immediately is only carried here; what it changes is up to the subscribers.
        Bus.post(this)
    }
}
