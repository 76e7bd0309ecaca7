// Stand-in for Bugsee's NetworkEventListener, kept with the LaunchOptions stand-in: receives a
// network event once a filter has passed it on.
package com.bugsee.library.network

import com.bugsee.library.network.data.BugseeNetworkEvent

fun interface NetworkEventListener {
    fun onEvent(event: BugseeNetworkEvent)
}
