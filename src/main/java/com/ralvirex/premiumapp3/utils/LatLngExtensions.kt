package com.ralvirex.premiumapp3.utils

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

/** True for a missing position or (0, 0), the placeholder for "no location". */
fun LatLng?.isNullIsland(): Boolean = this == null || (latitude == 0.0 && longitude == 0.0)

/** True when [other] lies less than [toleranceMetres] from this point. */
fun LatLng.isSame(other: LatLng?, toleranceMetres: Double): Boolean =
    other != null && SphericalUtil.computeDistanceBetween(this, other) < toleranceMetres

/** Initial bearing from this point to [to], in degrees clockwise from north (-180..180). */
fun LatLng.bearingTo(to: LatLng): Double = SphericalUtil.computeHeading(this, to)

/**
 * "latlng" only labels the provider; fields other than latitude and longitude keep their defaults.
 */
fun LatLng.toLocation(): Location = Location("latlng").also {
    it.latitude = latitude
    it.longitude = longitude
}
