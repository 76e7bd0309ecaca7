package com.ralvirex.premiumapp3.feed.cache

import com.ralvirex.premiumapp3.feed.SearchBestOffer
import com.ralvirex.premiumapp3.services.data.SearchBestOfferRequest
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** Answers SearchBestOffer from quotes under 25 s old for an equal request, so the 30 s refresh gets a new one. */
object CheckSearchBestOfferCache {
    /**
     * 25_000 ms is shorter than the 30 s refresh, so each refresh misses and gets a new quote.
     */
    private val cache = ReplyCache<SearchBestOfferRequest, SearchBestOffer>(25_000L) { a, b -> a.isSame(b) }

    fun perform(request: SearchBestOfferRequest) {
        val cached = cache.find(request)
        if (cached != null) ReplyCache.deliverLater { Bus.post(cached) } else SearchBestOffer.perform(request)
    }

    fun clear() = cache.clear()

    @Subscribe
    fun handle(response: SearchBestOffer) {
        // Replies with isError are not kept, so an error quote is never replayed.
        if (response.isSuccess && response.payload?.isError == false) cache.store(response.request, response)
    }

    init {
        Bus.registerSubscriber(this)
    }
}
