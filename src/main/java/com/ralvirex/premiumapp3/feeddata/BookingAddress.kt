/*
 * Holds the address stored with a booking: two lines and a position. from builds one from an
 * AppAddress.
 */
package com.ralvirex.premiumapp3.feeddata

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/** An address of a placed booking. */
data class BookingAddress(
    var addressFirstLine: String? = null,
    var addressSecondLine: String? = null,
    var latitude: Double? = null,
    var longitude: Double? = null,
) : Serializable {
    /**
     * Null unless both latitude and longitude are set.
     */
    val latLong: LatLng?
        get() = if (latitude != null && longitude != null) LatLng(latitude!!, longitude!!) else null

    companion object {
        /**
         * The edited lines replace the first line when present, and the postcode is not carried
         * over.
         */
        fun from(address: AppAddress) = BookingAddress(address.editedAddressLines ?: address.addressFirstLine, address.addressSecondLine, address.latitude, address.longitude)
    }
}
