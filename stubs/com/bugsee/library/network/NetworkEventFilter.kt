// Part of the Bugsee stand-in (see Bugsee.kt): a filter that may rewrite a network event and hands
// it on to the listener.
package com.bugsee.library.network

import com.bugsee.library.network.data.BugseeNetworkEvent

fun interface NetworkEventFilter {
    fun filter(event: BugseeNetworkEvent, listener: NetworkEventListener)
}
