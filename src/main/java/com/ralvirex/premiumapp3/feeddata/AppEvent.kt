package com.ralvirex.premiumapp3.feeddata

import java.util.Date

/** A status change of a booking; details is event-specific text (a stage number or JSON). */
class AppEvent {
    var status: BookingStatus? = null
    var eventTime: Date? = null
    /**
     * Its format depends on status; read it per event type.
     */
    var details: String? = null
    var authorizationReference: String? = null
}
