package com.ralvirex.premiumapp3.viewmodels

import androidx.lifecycle.MutableLiveData
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_CONFIRMED
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_SET
import com.ralvirex.premiumapp3.events.EVENT_GET_ADDRESS_BY_QUERY_RESPONSE
import com.ralvirex.premiumapp3.feeddata.AppAddress
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.services.AddressController
import org.greenrobot.eventbus.Subscribe

/** Address search of the booking screen: a typed query for one stage, the addresses found for it, and the pick. */
class AddAddressViewModel : BaseViewModel() {
    /** Addresses found for the last query; empty while searching or once one is picked. */
    val addressesLiveData = MutableLiveData<List<AppAddress>>()

    /** A string res shown above the list (searching, none found), or null for none. */
    val statusLiveData = MutableLiveData<Int?>()

    /** The stage the shown addresses are for. */
    @Volatile
    var stage: BookingContent.StageType = BookingContent.StageType.PICKUP
        /**
         * Changed only by onQueryEntered, to the stage the pending search belongs to.
         */
        private set

    @Volatile
    private var query: String? = null

    fun onQueryEntered(query: String, stage: BookingContent.StageType) {
        val trimmed = query.trim()
        // A blank query is ignored, keeping the previous results and stage.
        if (trimmed.isEmpty()) return
        this.stage = stage
        // Recorded before the search is sent, so even a fast response matches it.
        this.query = trimmed
        // Clears the previous query's list while the new search runs.
        addressesLiveData.post(emptyList())
        statusLiveData.post(R.string.booking_searching)
        logAction("AddressSearch")
        AddressController.searchAddresses(trimmed)
    }

    fun onAddressPicked(address: AppAddress, stage: BookingContent.StageType) {
        // The event carries the stage given here, which need not be [stage].
        EVENT_ADDRESS_CONFIRMED(address, stage)
    }

    @Subscribe
    fun handle(event: EVENT_ADDRESS_SET) {
        // An address set for another stage leaves this search alone.
        if (event.stageType != stage) return
        // With no query, late responses for the finished search are dropped.
        query = null
        addressesLiveData.post(emptyList())
        statusLiveData.post(null)
    }

    @Subscribe
    fun handle(event: EVENT_GET_ADDRESS_BY_QUERY_RESPONSE) {
        // Responses for an older query are dropped. The comparison is on the trimmed text sent to
        // searchAddresses.
        if (event.query != query) return
        addressesLiveData.post(event.addresses)
        statusLiveData.post(if (event.addresses.isEmpty()) R.string.booking_no_addresses else null)
    }
}
