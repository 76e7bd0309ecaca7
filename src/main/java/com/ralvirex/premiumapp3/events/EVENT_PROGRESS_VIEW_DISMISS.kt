package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The progress view is to be hidden. Posts itself on the bus when built.
 */
class EVENT_PROGRESS_VIEW_DISMISS {
    init {
        // Constructing this posts immediately; there is no separate send call.
        Bus.post(this)
    }
}
