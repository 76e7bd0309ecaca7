package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The server's answer on a travel-program question: whether the answer given is accepted. Posts itself on the bus when built.
 */
class EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE(val questionId: Long, val content: Boolean) {
    init {
        // content is the accepted flag; questionId ties it to its question.
        Bus.post(this)
    }
}
