package com.ralvirex.premiumapp3.feeddata

/** JSON details of a dispatch event: the vehicle and its position as text. */
class VehicleDetailsAppEventDetails {
    var vehicleRegistrationNumber: String? = null
    var vehicleMake: String? = null
    var vehicleModel: String? = null
    var vehicleColour: String? = null
    /**
     * The position arrives as text and has to be parsed into numbers before use.
     */
    var latitude: String? = null
    var longitude: String? = null
}
