/*
 * Holds a booking vendor route (pickup, up to two vias, destination), a vehicle specification and
 * a pickup time, and can tell whether another request asks for the same thing.
 */
package com.ralvirex.premiumapp3.services.data

import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.feeddata.StageAddress
import java.io.Serializable
import java.util.Calendar
import kotlin.math.abs

data class GetBookingVendorRequest(val pickupAddress : StageAddress, val via1Address : StageAddress?, val via2Address : StageAddress?, val destinationAddress  : StageAddress, private val vehicleSpecification  : Int, val pickUpDate  : Calendar) : Serializable {

    /**
     * Pairs the private vehicle specification with the build-time fleet id as the only entry of
     * this list.
     */
    val vehicleSpecifications: List<VendorVehicleSpecification> = listOf(VendorVehicleSpecification(BuildConfig.FLEET_ID, vehicleSpecification))

    // Same route and vehicle, with pickup times less than one minute apart
    fun isSame(other: GetBookingVendorRequest?): Boolean = other != null && pickupAddress == other.pickupAddress && via1Address == other.via1Address && via2Address == other.via2Address && destinationAddress == other.destinationAddress && vehicleSpecification == other.vehicleSpecification && abs(pickUpDate.timeInMillis - other.pickUpDate.timeInMillis) < 60000L
}
