package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The screen that the app's state calls for, from ServiceController.sendUIStateRequest. Posts itself on the bus when built.
 */
class EVENT_UI_STATE_RESPONSE(val state: State) {
    enum class State {
        DISABLED, LOADING, LOGIN, BOOKING
    }

    init {
        // Only these four screens exist; a new screen needs a new value.
        Bus.post(this)
    }
}
