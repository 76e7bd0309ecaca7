package com.ralvirex.premiumapp3.feed

import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.Tasks

/**
 * Runs the download on the calling thread. The result goes to the handler when one is given,
 * otherwise it is posted on the bus for its subscribers. A cancelled download is dropped.
 */
fun <T : BaseClass> execute(download: Tasks.Download<T>, responseHandler: ((T) -> Unit)? = null) {
    val result = download.doInBackground()
    // A cancelled download reaches neither the handler nor the bus.
    if (result.wasCancelled()) return
    // A handler replaces the bus post; it must post the result itself if subscribers need it.
    if (responseHandler != null) responseHandler(result) else Bus.post(result)
}
