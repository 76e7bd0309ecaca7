package com.ralvirex.premiumapp3.feeddata

/** Status of a booking as the server reports it (JSON: the constant's name). */
enum class BookingStatus {
    /**
     * Renaming a constant changes which JSON value maps to it.
     */
    Unknown, Any, Confirmed, BookedActive, BookedNotActive, BeingDispatched, Dispatched, FollowOnDriverAssigned,
    DriverOffered, DriverOfferNotAccepted, Accepted, AutoConfirmation, BookingAmended, BookingWarning, BookingRejected,
    VehicleArrived, PassengerOnBoard, ArrivedAtDestination, Completed, Cancelled, NoFare, Stopped
}
