package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * SettingsController has built its country tables. Posts itself on the bus when built.
 */
class EVENT_COUNTRY_CODES_READY {
    init {
        // There is no payload: subscribers read the tables from SettingsController themselves.
        Bus.post(this)
    }
}
