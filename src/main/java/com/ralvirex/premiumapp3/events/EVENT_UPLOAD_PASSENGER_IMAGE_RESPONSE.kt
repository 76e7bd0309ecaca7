package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The profile picture was uploaded. Posts itself on the bus when built.
 */
class EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE {
    init {
        // This is a signal only; the uploaded image is not carried.
        Bus.post(this)
    }
}
