package com.ralvirex.premiumapp3.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.events.EVENT_COUNTRY_CODES_READY
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.utils.Bus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

/** The device's location and the country the app assumes (from the agent's default location, else SIM or locale). */
object LocationController {
    @Volatile
    private var geocodedCountryCode: String? = null

    @Volatile
    private var lastLocation: Location? = null

    /** ISO country code (upper case): geocoded, else the SIM or network country, else the locale's. */
    val countryCode: String?
        get() = geocodedCountryCode ?: deviceCountryCode()

    init {
        Bus.registerSubscriber(this)
    }

    /**
     * The SIM country first, then the network's, then the locale's; blank values are skipped, and
     * e.g. "gb" → "GB".
     */
    private fun deviceCountryCode(): String? {
        val telephony = ApplicationInstance.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrBlank() }?.uppercase(Locale.ENGLISH)
    }

    /** Geocodes the location's country off the main thread; the login page is told when the country tables are ready. */
    @Suppress("DEPRECATION")
    fun calculateCountryCode(location: Location) {
        // Geocoder can block on the network, so the lookup runs on Dispatchers.IO.
        CoroutineScope(Dispatchers.IO).launch {
            val code = try {
                // Some devices have no Geocoder, and then the device country is used.
                if (Geocoder.isPresent()) {
                    // Only the first match is used.
                    Geocoder(ApplicationInstance.context, Locale.ENGLISH)
                        .getFromLocation(location.latitude, location.longitude, 1)
                        ?.firstOrNull()?.countryCode
                } else null
            } catch (e: Exception) {
                CrashlyticsController.recordException(e)
                null
            }
            // A failed or empty lookup keeps whatever code was known before.
            if (!code.isNullOrBlank()) {
                geocodedCountryCode = code.uppercase(Locale.ENGLISH)
                // Announced only when the country tables are loaded; before that the code is just
                // stored.
                if (SettingsController.countryCodesReady) EVENT_COUNTRY_CODES_READY()
            }
        }
    }

    /**
     * Either fine or coarse permission is enough.
     */
    private fun hasPermission(): Boolean = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        .any { ContextCompat.checkSelfPermission(ApplicationInstance.context, it) == PackageManager.PERMISSION_GRANTED }

    /** The newest last-known fix of any provider, or null without location permission or fix. */
    @SuppressLint("MissingPermission")
    fun getCurrentLocation(): Location? {
        // Without permission, the last fix seen earlier is returned, possibly null.
        if (!hasPermission()) return lastLocation
        val manager = ApplicationInstance.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return lastLocation
        // Only enabled providers are asked, and a SecurityException counts as no fix.
        val newest = manager.getProviders(true)
            .mapNotNull { provider -> try { manager.getLastKnownLocation(provider) } catch (e: SecurityException) { null } }
            .maxByOrNull { it.time }
        // When no provider has a fix, the previous one is kept and returned.
        if (newest != null) lastLocation = newest
        return lastLocation
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        // The passenger's position is forgotten on sign-out.
        lastLocation = null
    }

    /** Preferences are fetched again: the country is worked out anew from their default location. */
    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        geocodedCountryCode = null
    }
}
