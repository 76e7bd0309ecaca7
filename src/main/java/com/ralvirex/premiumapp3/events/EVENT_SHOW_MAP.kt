package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The main map is to be shown or hidden. Posts itself on the bus when built.
 */
class EVENT_SHOW_MAP(val show: Boolean) {
    init {
        // show false hides the map; each instance posts once.
        Bus.post(this)
    }
}
