package com.ralvirex.premiumapp3.events

import androidx.annotation.StringRes
import com.ralvirex.premiumapp3.utils.Bus

/**
 * A toast with a title and a message, both string resources. Posts itself on the bus when built.
 */
class EVENT_UI_SHOW_TOAST(@StringRes val title: Int, @StringRes val message: Int) {
    init {
        // title and message are resource ids. Unlike the message dialog, this post is not sticky.
        Bus.post(this)
    }
}
