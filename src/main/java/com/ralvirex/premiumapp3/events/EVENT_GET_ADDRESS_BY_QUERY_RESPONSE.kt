package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.feeddata.AppAddress
import com.ralvirex.premiumapp3.utils.Bus

/**
 * Addresses found for a typed query. Posts itself on the bus when built.
 */
class EVENT_GET_ADDRESS_BY_QUERY_RESPONSE(val query: String, val addresses: List<AppAddress>) {
    init {
        // addresses may be empty; query lets a handler drop stale answers.
        Bus.post(this)
    }
}
