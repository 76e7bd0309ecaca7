package com.ralvirex.premiumapp3.feeddata

import com.google.android.gms.maps.model.LatLng
import com.ralvirex.premiumapp3.services.AddressController
import java.io.Serializable
import java.util.Date

/** An address the passenger can pick as a stage of a booking, as the address search returns it. */
class AppAddress : Serializable {
    enum class Type { ADDRESS, GPS, AIRPORT }

    /** The flight a passenger is met from; arrivalDateUtc is when it lands. */
    class FlightDetails : Serializable {
        var flightNumber: String? = null
        var arrivalDateUtc: Date? = null
    }

    var addressFirstLine: String? = null
    var addressSecondLine: String? = null
    var postcode: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * Defaults to ADDRESS, so isGPS and isAirport are false unless type is set; it may still be
     * set to null.
     */
    var type: Type? = Type.ADDRESS
    var favouriteName: String? = null
    var meetingPoints: List<String>? = null
    var flightDetails: FlightDetails? = null

    /** Lines the passenger typed over the found address (e.g. a flat number); null when unedited. */
    var editedAddressLines: String? = null

    /**
     * Null unless both coordinates are set; 0.0 counts as set.
     */
    val latLng: LatLng?
        get() = if (latitude != null && longitude != null) LatLng(latitude!!, longitude!!) else null
    val isGPS: Boolean get() = type == Type.GPS
    val isAirport: Boolean get() = type == Type.AIRPORT
    val isFlight: Boolean get() = flightDetails != null
    /**
     * An empty name counts as no favourite.
     */
    val isFavourite: Boolean get() = !favouriteName.isNullOrEmpty()

    /** One line for lists: the edited lines, or first line, second line and postcode. */
    val displayAddress: String
        get() = editedAddressLines ?: listOfNotNull(addressFirstLine, addressSecondLine, postcode).filter { it.isNotBlank() }.joinToString(", ")

    /**
     * False for both null and empty.
     */
    fun hasMeetingPoints(): Boolean = !meetingPoints.isNullOrEmpty()

    /** Takes the name of a known favourite at the same place (within ~11 m), or drops a stale one. */
    fun compareWithFavourites() {
        // Without coordinates favouriteName is left as it is.
        val here = latLng ?: return
        val favourites = AddressController.favourites
        // The shared list is locked while searching. With no favourite within 1e-4 degrees on both
        // axes the name becomes null; 51.50000 and 51.50005 match.
        favouriteName = synchronized(favourites) {
            favourites.firstOrNull { fav ->
                fav.latLng?.let { Math.abs(it.latitude - here.latitude) < 1e-4 && Math.abs(it.longitude - here.longitude) < 1e-4 } == true
            }?.favouriteName
        }
    }
}
