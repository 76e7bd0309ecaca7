package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** One stage of a journey as requests send it: address text and position. */
data class StageAddress(
    val address: String,
    val postcode: String?,
    val latitude: Double,
    val longitude: Double,
    val isAirport: Boolean,
    val flightNumber: String?,
) : Serializable {
    /**
     * A missing position becomes 0.0, so such a stage is sent at (0, 0) rather than being dropped.
     */
    constructor(appAddress: AppAddress) : this(
        appAddress.displayAddress,
        appAddress.postcode,
        appAddress.latitude ?: 0.0,
        appAddress.longitude ?: 0.0,
        appAddress.isAirport,
        appAddress.flightDetails?.flightNumber,
    )
}
