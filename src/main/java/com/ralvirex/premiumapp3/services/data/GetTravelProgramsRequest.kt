package com.ralvirex.premiumapp3.services.data

import java.util.Calendar
import kotlin.math.abs

/** Travel programs valid at the pickup date. */
data class GetTravelProgramsRequest(val date: Calendar) {
    /** Dates under a minute apart count as the same request, as for GetBookingVendorRequest. */
    fun isSame(other: GetTravelProgramsRequest?): Boolean = other != null && abs(date.timeInMillis - other.date.timeInMillis) < 60000L
}
