package com.ralvirex.premiumapp3.utils

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus: the default EventBus, which ApplicationInstance builds with the generated
 * index before anything registers.
 */
object Bus {
    fun registerSubscriber(subscriber: Any) {
        // EventBus throws when a subscriber registers twice; the check makes repeated calls do
        // nothing.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregisterSubscriber(subscriber: Any) {
        // Only registered subscribers are unregistered, so a stop without a start does nothing.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    /** Posts [event] and keeps it for subscribers that register later, until [removeSticky]. */
    fun postSticky(event: Any) {
        EventBus.getDefault().postSticky(event)
    }

    /**
     * Removed only if equal to the sticky event held for its class.
     */
    fun removeSticky(event: Any) {
        EventBus.getDefault().removeStickyEvent(event)
    }
}
