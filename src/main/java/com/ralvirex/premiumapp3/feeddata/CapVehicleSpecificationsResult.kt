package com.ralvirex.premiumapp3.feeddata

/** Reply of GetAppVehicleSpecifications: Content is the account's list of specifications. */
class CapVehicleSpecificationsResult : BaseResult<ArrayList<CapVehicleSpecificationsResult.CapVehicleSpecifications>>() {
    val capVehicleSpecifications: ArrayList<CapVehicleSpecifications>
        get() = content

    class CapVehicleSpecifications {
        var id: Int = 0
        var name: String? = null
        var description: String? = null
    }
}
