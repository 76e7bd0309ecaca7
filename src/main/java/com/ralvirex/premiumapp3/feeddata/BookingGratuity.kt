package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** The tip included in a booking's completed price. */
data class BookingGratuity(var value: Double? = null) : Serializable
