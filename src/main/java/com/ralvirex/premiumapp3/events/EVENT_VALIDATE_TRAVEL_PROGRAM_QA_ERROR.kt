package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * ValidateTravelProgramQA failed. Posts itself on the bus when built.
 */
class EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR {
    init {
        // A failure carries no question id, unlike the response event.
        Bus.post(this)
    }
}
