package com.ralvirex.premiumapp3.feed.cache

import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Successful replies kept for [ttlMs] per signed-in token, found again by [matches] on the request.
 * At most [maxSize] entries; a reply already held is not stored twice (its age is kept).
 */
internal class ReplyCache<Q, F>(private val ttlMs: Long, private val maxSize: Int = 10, private val matches: (Q, Q) -> Boolean) {
    /**
     * The token kept with each entry keeps one passenger's replies from another.
     */
    private class Entry<Q, F>(val request: Q, val reply: F, val token: String?, val time: Long)

    private val entries = ArrayList<Entry<Q, F>>()

    @Synchronized
    fun find(request: Q): F? {
        val now = System.currentTimeMillis()
        /**
         * Expired entries are dropped on every find; an entry exactly ttlMs old still matches,
         * because the test is strictly greater.
         */
        entries.removeAll { now - it.time > ttlMs }
        val token = Tasks.getToken()
        /**
         * The newest match wins; entries under other tokens are skipped, not removed.
         */
        return entries.lastOrNull { it.token == token && matches(it.request, request) }?.reply
    }

    @Synchronized
    fun store(request: Q, reply: F) {
        // An identity test, so a reply stored twice keeps its first time and does not live longer.
        if (entries.any { it.reply === reply }) return
        // A new reply replaces the earlier ones for a matching request.
        entries.removeAll { matches(it.request, request) }
        entries.add(Entry(request, reply, Tasks.getToken(), System.currentTimeMillis()))
        // Oldest first out: with maxSize 10, the 11th store drops entries[0].
        while (entries.size > maxSize) entries.removeAt(0)
    }

    @Synchronized
    fun clear() = entries.clear()

    companion object {
        /** Cached replies arrive like network ones: later, off the caller's thread, after it has noted its request. */
        fun deliverLater(block: () -> Unit) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(20)
                block()
            }
        }
    }
}
