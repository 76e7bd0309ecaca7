package com.ralvirex.premiumapp3.services.data

/** A vehicle type the agent offers. */
class VehicleSpecification {
    /**
     * Every field has a default (0, null, false), so an instance exists before any value is set.
     */
    var id: Int = 0
    var name: String? = null
    var isAccountOnly: Boolean = false
}
