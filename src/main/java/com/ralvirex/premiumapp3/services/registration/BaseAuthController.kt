package com.ralvirex.premiumapp3.services.registration

import com.ralvirex.premiumapp3.events.EVENT_COUNTRY_CODES_READY
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.SingleObserverConsumableLiveData
import org.greenrobot.eventbus.Subscribe

/** Shared by the sign-in controllers: tells their page when the country tables are ready. */
open class BaseAuthController {
    protected val countryCodesReadyLiveData = SingleObserverConsumableLiveData<Unit>()

    /**
     * Registered in init, so every subclass instance is on the Bus from construction and is never
     * unregistered here.
     */
    init {
        Bus.registerSubscriber(this)
    }

    @Subscribe
    open fun handle(event: EVENT_COUNTRY_CODES_READY) {
        // postValue works from any thread, so this works whichever thread the Bus delivers on.
        countryCodesReadyLiveData.postValue(Unit)
    }
}
