package com.ralvirex.premiumapp3.viewmodels

import androidx.lifecycle.MutableLiveData

/** Sets the value from any thread (postValue), so bus handlers on IO threads may call it. */
fun <T> MutableLiveData<T>.post(value: T?) {
    // postValue keeps only the latest pending value, so several posts before the main thread runs
    // show only the last.
    postValue(value)
}

/** Signals a value-less change. */
fun MutableLiveData<Unit>.post() {
    // Observers act on each post; the value itself carries nothing.
    postValue(Unit)
}
