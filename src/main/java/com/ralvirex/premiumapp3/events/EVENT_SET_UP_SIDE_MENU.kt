package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The user changed, so the side menu is set up again. Posts itself on the bus when built.
 */
class EVENT_SET_UP_SIDE_MENU {
    init {
        // Constructing it posts at once; it carries no user data.
        Bus.post(this)
    }
}
