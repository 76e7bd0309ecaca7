package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The wallet's payment methods changed. Posts itself on the bus when built.
 */
class EVENT_PAYMENT_METHODS_UPDATED {
    init {
        // There is no payload; handlers re-read the wallet's payment methods themselves.
        Bus.post(this)
    }
}
