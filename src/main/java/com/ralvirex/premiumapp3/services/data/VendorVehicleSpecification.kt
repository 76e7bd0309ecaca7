package com.ralvirex.premiumapp3.services.data

import java.io.Serializable

/** A vehicle specification requested from a vendor. */
class VendorVehicleSpecification(val vendorId: String, val vehicleSpecificationId: Int) : Serializable
