/*
 * Serves booking-vendor lookups from a one-minute ReplyCache. perform either reposts a cached
 * reply on the Bus or starts a server request. handle receives replies from the Bus and stores the
 * good ones, and init registers the object with the Bus the first time it is touched.
 */
package com.ralvirex.premiumapp3.feed.cache

import com.ralvirex.premiumapp3.feed.GetBookingVendor
import com.ralvirex.premiumapp3.services.data.GetBookingVendorRequest
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** Answers GetBookingVendor from replies of the last minute for the same journey, else asks the server. */
object CheckGetBookingVendorCache {
    private val cache = ReplyCache<GetBookingVendorRequest, GetBookingVendor>(60_000L) { a, b -> a.isSame(b) }

    fun perform(request: GetBookingVendorRequest) {
        val cached = cache.find(request)
        // A hit is posted again on the Bus, which reaches handle too; store sees the same object
        // already held and returns, so the entry's age is not reset.
        if (cached != null) ReplyCache.deliverLater { Bus.post(cached) } else GetBookingVendor.perform(request)
    }

    fun clear() = cache.clear()

    @Subscribe
    fun handle(response: GetBookingVendor) {
        // Only replies with a successful envelope and a payload whose isError is false are stored;
        // a null payload is skipped.
        if (response.isSuccess && response.payload?.isError == false) cache.store(response.request, response)
    }

    init {
        Bus.registerSubscriber(this)
    }
}
