package com.ralvirex.premiumapp3.feeddata

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/** The vehicle and driver of a booking; its location is (0, 0) until known. */
data class VehicleDetails(
    var vehicleRegistrationNumber: String? = null,
    var vehicleMake: String? = null,
    var vehicleModel: String? = null,
    var vehicleColour: String? = null,
    var driverTelephoneNumber: String? = null,
    var locationLatitude: Double = 0.0,
    var locationLongitude: Double = 0.0,
) : Serializable {
    /**
     * Always builds a LatLng; callers can only recognise an unknown position by (0, 0).
     */
    val fobLatLong: LatLng
        get() = LatLng(locationLatitude, locationLongitude)
}
