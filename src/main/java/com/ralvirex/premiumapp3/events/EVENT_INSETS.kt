package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The window's top inset, in pixels. Posts itself on the bus when built.
 */
class EVENT_INSETS(val top: Int) {
    init {
        // top is in pixels, not dp, and is posted once per construction.
        Bus.post(this)
    }
}
