/*
 * Sends address searches and passes on only the answer to the latest query, keeping a running set
 * of favourite addresses seen in results. searchAddresses cancels any running lookup and records
 * the query. The GetAddressByQuery handler drops replies to older queries, merges favourites and
 * posts the response event. Log-out and start-up both clear all of this state.
 */
package com.ralvirex.premiumapp3.services

import com.google.android.gms.maps.model.LatLng
import com.ralvirex.premiumapp3.events.EVENT_GET_ADDRESS_BY_QUERY_RESPONSE
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.feed.GetAddressByQuery
import com.ralvirex.premiumapp3.feeddata.AppAddress
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.Tasks
import org.greenrobot.eventbus.Subscribe

/** Address search for the booking screen, biased to the pickup (or the device) location. */
object AddressController {
    private var pickupLocation: LatLng? = null
    private var lastQuery: String? = null
    private var queryTask: Tasks.Deferred? = null

    /** Favourite addresses (named by the server) seen in search results; AppAddress.compareWithFavourites reads them. */
    val favourites = ArrayList<AppAddress>()

    fun setPickupLocation(location: LatLng?) {
        pickupLocation = location
    }

    /** Looks up addresses for the text; the answer comes as EVENT_GET_ADDRESS_BY_QUERY_RESPONSE (empty on failure). */
    fun searchAddresses(query: String) {
        queryTask?.cancel()
        lastQuery = query
        // The search is biased to the set pickup, else to the last-known device fix, and is null
        // when neither is known.
        val near = pickupLocation ?: LocationController.getCurrentLocation()?.let { LatLng(it.latitude, it.longitude) }
        queryTask = GetAddressByQuery.perform(query, near)
    }

    @Subscribe
    fun handle(response: GetAddressByQuery) {
        // Replies to any query other than the latest are ignored, so a slow earlier search cannot
        // overwrite newer results.
        if (response.query != lastQuery) return
        queryTask = null
        val addresses: List<AppAddress> = if (response.isSuccess) response.payload!!.content else emptyList()
        synchronized(favourites) {
            addresses.filter { it.isFavourite }.forEach { fav ->
                favourites.removeAll { it.favouriteName == fav.favouriteName }
                favourites.add(fav)
            }
        }
        EVENT_GET_ADDRESS_BY_QUERY_RESPONSE(response.query, addresses)
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        reset()
    }

    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        reset()
    }

    private fun reset() {
        queryTask?.cancel()
        queryTask = null
        lastQuery = null
        pickupLocation = null
        synchronized(favourites) { favourites.clear() }
    }

    init {
        Bus.registerSubscriber(this)
    }
}
