// Stand-in for the Bugsee bug-reporting service, which no registry here serves in a version with
// this API: launch keeps the options, and each network exchange that the app's OkHttp client hands
// over (through BugseeInterceptor, standing in for Bugsee's own instrumentation) goes through the
// app's network event filter before it is recorded, as Bugsee would record it for upload.
package com.bugsee.library

import android.app.Application
import com.bugsee.library.network.NetworkEventFilter
import com.bugsee.library.network.data.BugseeNetworkEvent
import java.util.Collections

object Bugsee {
    var launchOptions: LaunchOptions? = null
        private set

    private var filter: NetworkEventFilter? = null

    val recordedNetworkEvents: MutableList<BugseeNetworkEvent> = Collections.synchronizedList(ArrayList())

    /**
     * Only keeps the options here; Bugsee's own launch starts its reporting.
     */
    @JvmStatic
    fun launch(application: Application, appToken: String, options: LaunchOptions) {
        launchOptions = options
    }

    @JvmStatic
    fun setNetworkEventFilter(filter: NetworkEventFilter?) {
        this.filter = filter
    }

    internal fun onNetworkEvent(event: BugseeNetworkEvent) {
        if (launchOptions == null) return
        val current = filter
        if (current == null) recordedNetworkEvents.add(event)
        else current.filter(event) { recordedNetworkEvents.add(it) }
    }
}
