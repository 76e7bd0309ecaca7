package com.ralvirex.premiumapp3.services.data

import com.google.android.gms.maps.model.LatLng

/** A route lookup from pickup through the vias to the destination. */
data class GetGoogleRouteRequest(val pickup: LatLng, val via1: LatLng?, val via2: LatLng?, val destination: LatLng) {
    /**
     * Absent vias are left out and the order is kept. Example: with only via2, this gives pickup,
     * via2, destination.
     */
    val waypoints: List<LatLng> get() = listOfNotNull(pickup, via1, via2, destination)

    /**
     * Data class equality, so a change to any of the four points counts as a new route.
     */
    fun isSame(other: GetGoogleRouteRequest?): Boolean = this == other
}
