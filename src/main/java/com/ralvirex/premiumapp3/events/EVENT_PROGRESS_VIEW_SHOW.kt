package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The progress view is to be shown. Posts itself on the bus when built.
 */
class EVENT_PROGRESS_VIEW_SHOW {
    init {
        // This is a signal only; building it is what posts it.
        Bus.post(this)
    }
}
