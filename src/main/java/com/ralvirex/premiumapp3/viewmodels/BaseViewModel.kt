package com.ralvirex.premiumapp3.viewmodels

import android.content.res.ColorStateList
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ralvirex.premiumapp3.events.EVENT_INSETS
import com.ralvirex.premiumapp3.events.EVENT_PREFERENCES_DOWNLOADED
import com.ralvirex.premiumapp3.services.AnalyticsController
import com.ralvirex.premiumapp3.services.PresentationController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.utils.Bus
import org.greenrobot.eventbus.Subscribe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Base of the app's view models. The screen adds it as an observer of its lifecycle; it is on the
 * Bus from onStart to onStop (and off it once cleared), so its handlers only run while the screen
 * is started. A view model that is an [AnalyticsScreenReporter] reports its screen on each start.
 */
open class BaseViewModel : ViewModel(), DefaultLifecycleObserver, KoinComponent {
    /**
     * Shared by all view models, so a screen started after an inset event still gets the last
     * inset.
     */
    companion object {
        /** Latest window top inset in px; MainActivity sets it before posting EVENT_INSETS. */
        @Volatile
        var topInset: Int = 0
    }

    val presentationController: PresentationController by inject()

    val topPaddingLiveData = MutableLiveData<Int>()
    val primaryColourStateListLiveData = MutableLiveData<ColorStateList>()
    val primaryContrastColourLiveData = MutableLiveData<Int>()

    /** Reporter used for view models that do not report a screen of their own. */
    private val reporter: AnalyticsScreenReporter by lazy {
        // A reporter view model reports as itself. Others use FLOW.NONE and the class name without
        // "ViewModel", e.g. "BookingViewModel" gives "Booking".
        this as? AnalyticsScreenReporter ?: object : AnalyticsScreenReporter {
            override val className: String = this@BaseViewModel.javaClass.simpleName
            override val flowName: () -> AnalyticsController.FLOW? = { AnalyticsController.FLOW.NONE }
            override val screenName: () -> String = { className.removeSuffix("ViewModel") }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        // On the bus only while started; onStop takes it off.
        Bus.registerSubscriber(this)
        // Re-posts the last inset, since inset events sent while stopped were not received.
        topPaddingLiveData.post(topInset)
        // Colours are refreshed on each start, catching preference downloads missed while stopped.
        postColours()
        (this as? AnalyticsScreenReporter)?.let { AnalyticsController.logScreen(it) }
    }

    override fun onStop(owner: LifecycleOwner) {
        Bus.unregisterSubscriber(this)
    }

    override fun onCleared() {
        // Also covers a view model cleared without a final onStop.
        Bus.unregisterSubscriber(this)
    }

    /**
     * Posts with postValue, so it may be called from any thread.
     */
    fun <T> post(liveData: MutableLiveData<T>, value: T?) {
        liveData.post(value)
    }

    fun logAction(action: AnalyticsController.ACTION) {
        AnalyticsController.logAction(reporter, action)
    }

    fun logAction(action: String) {
        AnalyticsController.logAction(reporter, action)
    }

    private fun postColours() {
        primaryColourStateListLiveData.post(SettingsController.primaryColourStateList)
        primaryContrastColourLiveData.post(SettingsController.primaryContrastColour)
    }

    @Subscribe
    fun handleEventInset(event: EVENT_INSETS) {
        // Stored for screens started later as well as sent to this one.
        topInset = event.top
        topPaddingLiveData.post(event.top)
    }

    /** New preferences bring new theme colours. */
    @Subscribe
    fun handle(event: EVENT_PREFERENCES_DOWNLOADED) {
        postColours()
    }
}
