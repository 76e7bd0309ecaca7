/*
 * Serves route lookups from a ten-minute ReplyCache. On a hit the cached reply goes straight to
 * the caller's handler. On a miss GetGoogleRoute runs with a handler that stores the reply, then
 * passes it on. Replies arriving on the Bus are stored through handle as well.
 */
package com.ralvirex.premiumapp3.feed.cache

import com.ralvirex.premiumapp3.feed.GetGoogleRoute
import com.ralvirex.premiumapp3.services.data.GetGoogleRouteRequest
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** Answers route lookups from replies under 10 minutes old for the same waypoints; the reply goes to the handler. */
object CheckGetGoogleRouteCache {
    private val cache = ReplyCache<GetGoogleRouteRequest, GetGoogleRoute>(600_000L) { a, b -> a.isSame(b) }

    fun perform(request: GetGoogleRouteRequest, responseHandler: (GetGoogleRoute) -> Unit) {
        val cached = cache.find(request)
        if (cached != null) {
            ReplyCache.deliverLater { responseHandler(cached) }
        } else {
            // handle is called directly so the reply is cached whether or not it also reaches the
            // Bus subscriber. If it does arrive both ways, store ignores the second copy of the
            // same object.
            GetGoogleRoute.perform(request) { response ->
                handle(response)
                responseHandler(response)
            }
        }
    }

    fun clear() = cache.clear()

    @Subscribe
    fun handle(response: GetGoogleRoute) {
        // Failed replies are never cached, so the next lookup asks the server again.
        if (response.isSuccess) cache.store(response.request, response)
    }

    init {
        Bus.registerSubscriber(this)
    }
}
