package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * Uploading the profile picture failed. Posts itself on the bus when built.
 */
class EVENT_UPLOAD_PASSENGER_IMAGE_ERROR {
    init {
        // No error detail is carried; constructing it is the post.
        Bus.post(this)
    }
}
