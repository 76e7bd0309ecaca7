package com.ralvirex.premiumapp3.events

import com.ralvirex.premiumapp3.utils.Bus

/**
 * The progress view is wanted or no longer wanted by a task. Posts itself on the bus when built.
 */
class EVENT_PROGRESS_VIEW(val status: Status) {
    enum class Status {
        /**
         * These statuses say whether a task wants the progress view or releases it.
         */
        PROGRESS_WAITING_SHOW, PROGRESS_WAITING_DISMISS
    }

    init {
        Bus.post(this)
    }
}
