/*
 * Tests single bits of a booking-mode bit mask, one constant per bit.
 */
package com.ralvirex.premiumapp3.services.data

/** Bits of Settings.bookingMode. */
enum class BookingModes(private val flag: Int) {
    ASAP_ANY(1), ASAP_SPECIFIC(2), PRE_BOOKING(4);

    fun isIn(bookingMode: Int): Boolean = bookingMode and flag != 0
}
