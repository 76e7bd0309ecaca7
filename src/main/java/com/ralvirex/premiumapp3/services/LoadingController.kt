/*
 * Reference-counts requests to show and dismiss the progress view. The show or dismiss event is
 * sent only when the count moves from zero to non-zero or back, and the count is read and changed
 * under the object's lock.
 */
package com.ralvirex.premiumapp3.services

import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_DISMISS
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_SHOW
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** Counts the tasks waiting on the progress view: shown when the first starts, dismissed when the last ends. */
object LoadingController {
    private var waiting = 0

    init {
        Bus.registerSubscriber(this)
    }

    val isShowing: Boolean
        get() = synchronized(this) { waiting > 0 }

    @Subscribe
    fun handle(event: EVENT_PROGRESS_VIEW) {
        val change = synchronized(this) {
            when (event.status) {
                EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_SHOW -> (++waiting == 1)
                EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_DISMISS ->
                    if (waiting > 0) (--waiting == 0) else false
            }
        }
        if (!change) return
        if (event.status == EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_SHOW) EVENT_PROGRESS_VIEW_SHOW() else EVENT_PROGRESS_VIEW_DISMISS()
    }
}
