package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * Shows or hides the action bar, with the navigation button it shows. Posts itself on the bus when built.
 */
class EVENT_SET_ACTION_BAR_TITLE(val show: Boolean, val navigationMode: NavigationMode) {
    enum class NavigationMode {
        /**
         * navigationMode is carried even when show is false; NONE shows no navigation button.
         */
        NONE, BACK, MENU
    }

    init {
        Bus.post(this)
    }
}
