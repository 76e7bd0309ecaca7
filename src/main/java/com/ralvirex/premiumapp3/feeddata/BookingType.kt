package com.ralvirex.premiumapp3.feeddata

/** Booking type flags as stored in BookingContent.bookingType. */
enum class BookingType(val value: Int) {
    AsapAny(1),
    AsapSpecific(2),
    PreBooking(4);

    /**
     * A bit test: type 6 (2 + 4) is AsapSpecific and PreBooking but not AsapAny.
     */
    fun isIn(type: Int): Boolean = type and value != 0
}
