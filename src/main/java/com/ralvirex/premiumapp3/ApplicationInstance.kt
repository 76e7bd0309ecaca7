package com.ralvirex.premiumapp3

import android.app.Application
import android.content.Context
import com.google.firebase.FirebaseApp
import com.ralvirex.premiumapp3.services.AnalyticsController
import com.ralvirex.premiumapp3.services.CrashlyticsController
import com.ralvirex.premiumapp3.services.LoadingController
import com.ralvirex.premiumapp3.services.PresentationController
import com.ralvirex.premiumapp3.services.ServiceController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.registration.LoginController
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.services.registration.interfaces.ILoginActionController
import com.ralvirex.premiumapp3.viewmodels.DrawerViewModel
import com.ralvirex.premiumapp3.viewmodels.registration.LoginPageViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * The app's start: the indexed EventBus, Firebase, Koin, Crashlytics and Analytics, then the
 * app preferences, which lead to the first screen.
 */
class ApplicationInstance : Application() {
    /**
     * context is set in onCreate; reading it before that throws
     * UninitializedPropertyAccessException, since it is lateinit.
     */
    companion object {
        @JvmStatic
        lateinit var context: Context

        /**
         * Singles are shared for the whole Koin context; each injection of a view model gets a new
         * instance.
         */
        val appModule = module {
            single { PresentationController() }
            single<ILoginActionController> { LoginController() }
            factory { LoginPageViewModel() }
            factory { DrawerViewModel() }
        }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        try {
            // With sendSubscriberExceptionEvent on, an exception thrown in a subscriber is posted
            // as a SubscriberExceptionEvent. installDefaultEventBus throws EventBusException if a
            // default bus already exists.
            EventBus.builder().addIndex(EventBusIndex()).sendSubscriberExceptionEvent(true).installDefaultEventBus()
        } catch (e: EventBusException) {
            // Already installed in this process (e.g. a second Application under tests).
        }
        // Firebase is initialised before the Crashlytics and Analytics controllers are set up.
        FirebaseApp.initializeApp(this)
        // Started once per process: objects such as BookingController outlive a second Application (tests) and keep what they injected.
        if (GlobalContext.getOrNull() == null) startKoin { modules(appModule) }
        CrashlyticsController.setup()
        AnalyticsController.setup()
        // Their Bus handlers must be in place before the first preferences events.
        Bus.registerSubscriber(ServiceController)
        Bus.registerSubscriber(LoadingController)
        // This is the last step, so every handler above is registered before the preferences
        // request goes out.
        SettingsController.sendGetAppPreferences()
    }
}
