/*
 * Sends logs, exceptions and EventBus dispatch failures to Firebase Crashlytics, and starts Bugsee
 * with a network filter that masks password fields in JSON bodies. The object registers itself on
 * Bus when first accessed, so handle() receives SubscriberExceptionEvent from then on. setup()
 * turns on Crashlytics collection, sets a custom key, launches Bugsee, installs the filter and
 * logs the start, in that order.
 */
package com.ralvirex.premiumapp3.services

import android.app.Application
import android.os.Build
import android.util.Log

import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.utils.Bus
import com.bugsee.library.Bugsee
import com.bugsee.library.LaunchOptions
import com.bugsee.library.data.VideoMode
import com.bugsee.library.network.NetworkEventListener
import com.bugsee.library.network.data.BugseeNetworkEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent

object CrashlyticsController {
    private val firebase = FirebaseCrashlytics.getInstance()
    /**
     * Exact, case-sensitive JSON keys whose values are masked, so "PASSWORD" or "newPassword" are
     * left as they are.
     */
    private val passwords = listOf(
        "password",
        "clearPassword",
        "oldPassword",
        "Password",
        "ClearPassword"
    )

    init {
        Bus.registerSubscriber(this)
    }

    private fun cleanBody(body: String?): String? {
        return body?.let {
            try {
                // A body that fails to parse is recorded as an exception and comes back as null,
                // so the event goes on without a body.
                val gson = Gson().fromJson(it, JsonElement::class.java)
                // Arrays and primitives at the top level are serialized back unchanged.
                if (gson.isJsonObject) {
                    removePasswords(gson.asJsonObject)
                }
                gson.toString()
            } catch (exc: Exception) {
                firebase.recordException(exc)
                null
            }
        }
    }

    private fun getLaunchOptions() : LaunchOptions {
        val options = LaunchOptions()

        // Uses VideoMode.V2 from API 24 (Nougat) and VideoMode.V1 below that.
        options.Video.videoMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) VideoMode.V2 else VideoMode.V1

        return options
    }

    // Masks passwords in a network event body before passing the event on
    private fun filterNetworkEvent(event: BugseeNetworkEvent, listener: NetworkEventListener) {
        // Overwrites the body in place before the listener receives it, so the listener only ever
        // sees the masked or null body.
        event.body = cleanBody(event.body)
        listener.onEvent(event)
    }

    private fun removePasswords(jsonObject: JsonObject) {
        passwords.forEach { password ->
            if (jsonObject.has(password)) {
                // Removing and adding again replaces the value with the mask and moves the key to
                // the end of the object. For example {"password":"x","a":1} becomes
                // {"a":1,"password":"******"}.
                jsonObject.remove(password)
                jsonObject.addProperty(password, "******")
            }
        }

        // Recurses only into values that are objects, so password keys inside arrays are not
        // masked.
        jsonObject.entrySet().map { it.value }.filter { it.isJsonObject }.forEach {
            removePasswords(it.asJsonObject)
        }
    }

    @Subscribe
    fun handle(event: SubscriberExceptionEvent) {
        val eventType = event.causingEvent.javaClass
        val subscriberType = event.causingSubscriber.javaClass

        log("Could not dispatch event: $eventType to subscribing class $subscriberType")

        firebase.recordException(event.throwable)
    }

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)

        // Crashlytics stores "tag - msg", while Logcat keeps the tag separate.
        firebase.log("$tag - $msg")
    }

    fun log(msg: String) {
        // Uses the fixed Logcat tag "Log" and sends the message to Crashlytics without a prefix.
        Log.d("Log", msg)

        firebase.log(msg)
    }

    fun recordException(throwable: Throwable) {
        firebase.recordException(throwable)
    }

    fun setup() {
        firebase.setCrashlyticsCollectionEnabled(true)

        firebase.setCustomKey("AGENT_ID", "YOUR_AGENT_ID")

        // The cast assumes ApplicationInstance.context is the Application itself.
        Bugsee.launch(ApplicationInstance.context as Application, "YOUR_BUGSEE_APP_TOKEN", getLaunchOptions())
        Bugsee.setNetworkEventFilter(::filterNetworkEvent)

        log("App Start")
    }
}
