/*
 * Serves travel-program lookups from a five-minute ReplyCache. A hit is reposted on the Bus, and a
 * miss starts GetTravelPrograms. handle caches each successful reply seen on the Bus under the
 * request it carries.
 */
package com.ralvirex.premiumapp3.feed.cache

import com.ralvirex.premiumapp3.feed.GetTravelPrograms
import com.ralvirex.premiumapp3.services.data.GetTravelProgramsRequest
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** Answers GetTravelPrograms from replies under 5 minutes old for the same date, else asks the server. */
object CheckGetTravelProgramsCache {
    private val cache = ReplyCache<GetTravelProgramsRequest, GetTravelPrograms>(300_000L) { a, b -> a.isSame(b) }

    fun perform(request: GetTravelProgramsRequest) {
        val cached = cache.find(request)
        // Reposting a hit reaches handle again, but store skips a reply it already holds, so the
        // entry still expires five minutes after its first storing.
        if (cached != null) ReplyCache.deliverLater { Bus.post(cached) } else GetTravelPrograms.perform(request)
    }

    fun clear() = cache.clear()

    @Subscribe
    fun handle(response: GetTravelPrograms) {
        if (response.isSuccess) cache.store(response.request, response)
    }

    init {
        Bus.registerSubscriber(this)
    }
}
