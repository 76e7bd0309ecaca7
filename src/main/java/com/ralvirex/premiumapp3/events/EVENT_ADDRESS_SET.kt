package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.utils.Bus

/**
 * BookingController has taken the address of a stage. Posts itself on the bus when built.
 */
class EVENT_ADDRESS_SET(val stageType: BookingContent.StageType) {
    init {
        // Only the stage type travels; the address itself is not carried.
        Bus.post(this)
    }
}
