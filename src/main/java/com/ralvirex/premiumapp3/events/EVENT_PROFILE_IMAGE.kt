package com.ralvirex.premiumapp3.events

import android.graphics.Bitmap
import com.ralvirex.premiumapp3.utils.Bus

/**
 * A new profile picture was chosen. Posts itself on the bus when built.
 */
class EVENT_PROFILE_IMAGE(val bitmap: Bitmap?) {
    init {
        Bus.post(this)
    }
}
