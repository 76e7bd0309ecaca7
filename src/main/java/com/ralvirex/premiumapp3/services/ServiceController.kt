package com.ralvirex.premiumapp3.services

import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.events.EVENT_UI_STATE_RESPONSE
import com.ralvirex.premiumapp3.events.EVENT_UI_STATE_RESPONSE.State
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe

/** Decides which screen the app shows (EVENT_UI_STATE_RESPONSE) from the app's state. */
object ServiceController {
    @Volatile
    var appDisabled: Boolean = false

    /** Set by a forced update (CheckForceUpdate), which is answered alongside the preferences whose appDisabled must not clear it. */
    @Volatile
    var forceUpdate: Boolean = false

    @Volatile
    var preferencesLoaded: Boolean = false

    init {
        Bus.registerSubscriber(this)
    }

    fun sendUIStateRequest() {
        EVENT_UI_STATE_RESPONSE(
            when {
                // Order matters: disabled outranks loading, and loading outranks the login check.
                appDisabled || forceUpdate -> State.DISABLED
                !preferencesLoaded -> State.LOADING
                ProfileController.isLoggedIn() -> State.BOOKING
                else -> State.LOGIN
            }
        )
    }

    /** Preferences are being fetched again: loading until they arrive. */
    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        preferencesLoaded = false
    }

    /** Logging out returns to the login page, whatever order the other log-out handlers run in. */
    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        // isLoggedIn is not consulted, because the profile may still be set when this runs.
        EVENT_UI_STATE_RESPONSE(
            when {
                appDisabled || forceUpdate -> State.DISABLED
                !preferencesLoaded -> State.LOADING
                else -> State.LOGIN
            }
        )
    }
}
