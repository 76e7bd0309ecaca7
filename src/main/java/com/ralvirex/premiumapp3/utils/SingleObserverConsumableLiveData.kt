package com.ralvirex.premiumapp3.utils

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-off events: each value set is delivered once to each observer present, never
 * re-delivered on re-subscription or lifecycle restarts. A value not yet delivered to anyone is
 * pending: a new observer gets it unless added with ignorePending = true.
 */
class SingleObserverConsumableLiveData<T> : MutableLiveData<T>() {

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * version counts setValue calls; consumedVersion is the last version delivered to any
     * observer. Equal values mean nothing is pending.
     */
    private var version = 0
    private var consumedVersion = 0
    private val wrappers = HashMap<Observer<in T>, Wrapper>()

    private inner class Wrapper(val observer: Observer<in T>, var seenVersion: Int) : Observer<T> {
        override fun onChanged(value: T) {
            // LiveData re-dispatches the current value when an observer becomes active again; this
            // check stops that repeat.
            if (seenVersion >= version) return
            seenVersion = version
            // Marks the value consumed, so observers added later do not get it as pending.
            consumedVersion = version
            observer.onChanged(value)
        }
    }

    private fun wrap(observer: Observer<in T>, ignorePending: Boolean): Wrapper? {
        // Adding the same observer again is ignored, so it keeps its wrapper and seen version.
        if (wrappers.containsKey(observer)) return null
        // version - 1 makes the current value look unseen, so LiveData's first dispatch delivers
        // it. For example, an undelivered version 3 gives seen 2.
        val seen = if (ignorePending || consumedVersion == version) version else version - 1
        return Wrapper(observer, seen).also { wrappers[observer] = it }
    }

    override fun setValue(value: T?) {
        // Bumped before super.setValue, because active wrappers are called synchronously from it
        // and must see the new version.
        version++
        super.setValue(value)
    }

    /** Each posted value is set on the main thread in turn; LiveData's own postValue keeps only the latest pending one. */
    override fun postValue(value: T?) {
        // Each value gets its own main-thread message, so none is dropped.
        mainHandler.post { setValue(value) }
    }

    fun observeForever(observer: Observer<in T>, ignorePending: Boolean) {
        wrap(observer, ignorePending)?.let { super.observeForever(it) }
    }

    override fun observeForever(observer: Observer<in T>) = observeForever(observer, false)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        wrap(observer, false)?.let { super.observe(owner, it) }
    }

    override fun removeObserver(observer: Observer<in T>) {
        // LiveData itself removes the wrapper when an owner is destroyed.
        @Suppress("UNCHECKED_CAST")
        val wrapper = observer as? SingleObserverConsumableLiveData<T>.Wrapper ?: wrappers[observer]
        if (wrapper == null) {
            // An observer that was never wrapped goes straight to LiveData.
            super.removeObserver(observer)
        } else {
            // Drops the map entry too, so the same observer can be added again later.
            wrappers.remove(wrapper.observer)
            super.removeObserver(wrapper)
        }
    }
}
