/*
 * Gives plain object-method access to the LatLng extensions isNullIsland and toLocation, which do
 * the work.
 */
package com.ralvirex.premiumapp3.utils

import android.location.Location
import com.google.android.gms.maps.model.LatLng

/** Java-style access to the LatLng extensions. */
object GeoUtility {

    fun isNullIsland(latLng: LatLng?): Boolean = latLng.isNullIsland()

    fun toLocation(latLng: LatLng): Location = latLng.toLocation()
}
