package com.ralvirex.premiumapp3.services

import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.feed.GetAppBookingListForUser
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.Tasks
import org.greenrobot.eventbus.Subscribe

/** The passenger's most recent booking, from the booking list or the booking just placed. */
object BookingListController {
    private var listTask: Tasks.Deferred? = null
    private var listRequested = false
    private var latest: BookingContent? = null

    /** The first read while signed in starts the booking list fetch; later reads see its answer. */
    val latestBooking: BookingContent?
        get() {
            // Fetches only once per sign-in. A failed fetch clears listRequested, so the next read
            // tries again.
            if (!listRequested && Tasks.hasToken()) sendGetBookingListRequest()
            return latest
        }

    fun sendGetBookingListRequest() {
        // Set before the fetch so that reads made meanwhile do not start a second one.
        listRequested = true
        listTask?.cancel()
        listTask = GetAppBookingListForUser.perform()
    }

    /** Called when a booking is placed. */
    fun addBooking(booking: BookingContent) {
        latest = booking
    }

    @Subscribe
    fun handle(response: GetAppBookingListForUser) {
        listTask = null
        if (!response.isSuccess) {
            // Lets the next read of latestBooking retry the fetch.
            listRequested = false
            return
        }
        // Bookings without a date count as time 0, so they rank oldest. An empty list returns here
        // and leaves latest untouched.
        val newest = response.payload!!.content.maxByOrNull { it.utcBookingDate?.time ?: 0L } ?: return
        val current = latest
        // Keeps a booking just placed when the list's newest booking is older; on equal dates the
        // list's copy wins.
        if (current == null || (newest.utcBookingDate?.time ?: 0L) >= (current.utcBookingDate?.time ?: 0L)) latest = newest
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        reset()
    }

    /** Start-up: forget the old list; the first read after sign-in fetches it again. */
    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        reset()
    }

    private fun reset() {
        listTask?.cancel()
        listTask = null
        listRequested = false
        latest = null
    }

    init {
        Bus.registerSubscriber(this)
    }
}
