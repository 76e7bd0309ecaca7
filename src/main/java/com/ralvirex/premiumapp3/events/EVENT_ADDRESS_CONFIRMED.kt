package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.feeddata.AppAddress
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.utils.Bus

/**
 * An address was chosen for a stage of the booking. Posts itself on the bus when built.
 */
class EVENT_ADDRESS_CONFIRMED(val address: AppAddress?, val stageType: BookingContent.StageType) {
    init {
        // address may be null, so handlers get a stage type with no address.
        Bus.post(this)
    }
}
