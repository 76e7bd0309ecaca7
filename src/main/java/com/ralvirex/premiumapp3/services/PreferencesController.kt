/*
 * Keeps the app's persisted state in three SharedPreferences stores: an auto-login store, a shared
 * basic store, and a per-user store chosen by username. Structured values are saved as Gson JSON
 * strings, and primitives are saved natively. Call initialiseUserPreferences before using any
 * per-user accessor; until then per-user reads return defaults and per-user writes are dropped.
 * Cached Settings are only returned while a stamp of build version, agent id and host still
 * matches. migrateUserPreferences copies the current user's entries into another username's store
 * and switches to it.
 */
package com.ralvirex.premiumapp3.services

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.services.data.Settings
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.maps.android.PolyUtil
import java.util.Calendar

object PreferencesController {
    private const val AUTOLOGIN_SHARED_PREFERENCES = "AUTOLOGIN_SHARED_PREFERENCES"
    private const val AUTOLOGIN_USERNAME_KEY = "AUTOLOGIN_USERNAME_KEY"
    private const val AUTOLOGIN_PASSWORD_KEY = "AUTOLOGIN_PASSWORD_KEY"
    private const val AUTOLOGIN_TOKEN_KEY = "AUTOLOGIN_TOKEN_KEY"
    private const val NAME = "preferences"
    private const val PREVIOUS_LOGIN_DETAILS = "PREVIOUS_LOGIN_DETAILS"
    private const val SETTINGS_KEY = "NEW_SETTINGS"
    private const val SETTING_VERSION_CODE_KEY = "SETTING_VERSION_CODE_KEY"
    private const val SETTING_AGENT_ID_KEY = "SETTING_AGENT_ID_KEY"
    private const val SETTING_TARGET_HOST = "SETTING_TARGET_HOST"
    private const val SETTINGS_LAST_MODIFIED = "LAST_MODIFIED"
    private const val CENTRE_MARKER_ICON_TAXI = "CENTRE_MARKER_ICON_TAXI"
    private const val DELIVERY_HINT_DISPLAYED = "DELIVERY_HINT_DISPLAYED"
    private const val VIA_HINT_DISPLAYED = "VIA_HINT_DISPLAYED"
    private const val PAY_AT_END_DISMISSED_ONCE = "PAY_AT_END_DISPLAYED"
    private const val LAST_KNOWN_LATITUDE = "LAST_KNOWN_LATITUDE_FLOAT"
    private const val LAST_KNOWN_LONGITUDE = "LAST_KNOWN_LONGITUDE_FLOAT"
    private const val SHOW_DEFERRED_WARNING_DIALOG = "SHOW_DEFERRED_WARNING_DIALOG"
    private const val LOYALTY_BALANCE = "LOYALTY_BALANCE"
    private const val LAST_EVENT_UPDATE = "LAST_EVENT_UPDATE"
    private const val IS_BOOKING_TIMED_OUT = "IS_BOOKING_TIMED_OUT_"
    private const val BOOKING_ROUTE = "BOOKING_ROUTE_"
    private const val RATING_PROMPTED = "RATING_PROMPTED_"
    private const val PASSENGER_IMAGE_DATE = "PASSENGER_IMAGE_DATE"
    private const val USER = "USER-"
    private const val PAYMENT_PROVIDER_UPDATE = "PAYMENT_PROVIDER_UPDATE"
    private const val DEFAULT_SETTINGS_LAST_MODIFIED = ""
    private const val LAST_KNOWN_LOCATION = "LastKnownLocation"

    /**
     * Stays null until initialiseUserPreferences gets a non-empty name. Every per-user accessor
     * uses safe calls, so with no store they return their default and their writes are lost.
     */
    private var userPreferences: SharedPreferences? = null
    /**
     * This store and basicPreferences open on first access to the object, so
     * ApplicationInstance.context must already be set by then.
     */
    private var autoLoginPreferences: SharedPreferences =
        ApplicationInstance.context.getSharedPreferences(
            AUTOLOGIN_SHARED_PREFERENCES,
            Context.MODE_PRIVATE
        )
    private var basicPreferences: SharedPreferences =
        ApplicationInstance.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /**
     * The file name is the prefix plus the username, for example "driver7" gives "USER-driver7".
     * An empty username sets the store back to null, which detaches the per-user accessors.
     */
    fun initialiseUserPreferences(username: String) {
        userPreferences =
            if (username.isNotEmpty()) {
                ApplicationInstance.context.getSharedPreferences(
                    "$USER$username",
                    Context.MODE_PRIVATE
                )
            } else {
                null
            }
    }

    /**
     * Reads the JSON string from the basic store and parses it as T. A missing key gives a null
     * string, which Gson turns into null. Any parse exception is swallowed and also yields null. T
     * is reified because T::class.java is needed at runtime.
     */
    private inline fun <reified T> getObject(key: String): T? {
        var value: T? = null
        try {
            value =
                Gson().fromJson(
                    basicPreferences.getString(key, null),
                    T::class.java,
                )
        } catch (e: Exception) {
        }

        return value
    }

    /**
     * Same as getObject but reads the per-user store. It returns null when no user store is set.
     */
    private inline fun <reified T> getUserObject(key: String): T? {
        var value: T? = null
        try {
            value =
                Gson().fromJson(
                    userPreferences?.getString(key, null),
                    T::class.java,
                )
        } catch (e: Exception) {
        }

        return value
    }

    private fun removeObject(key: String) {
        basicPreferences.edit().remove(key).apply()
    }

    /**
     * A null value is written as the JSON text "null", which getObject reads back as null rather
     * than as a missing key.
     */
    private fun setObject(
        key: String,
        value: Any?,
    ) {
        basicPreferences
            .edit()
            .putString(key, Gson().toJson(value))
            .apply()
    }

    /**
     * Does nothing when the per-user store has not been initialised.
     */
    private inline fun <reified T> setUserObject(
        key: String,
        value: T,
    ) {
        userPreferences?.edit()?.putString(key, Gson().toJson(value))?.apply()
    }

    fun getPreviousLoginDetails(): LoginDetails? = getObject(PREVIOUS_LOGIN_DETAILS)

    fun setPreviousLoginDetails(type: LoginDetails?) = setObject(PREVIOUS_LOGIN_DETAILS, type)

    fun getLegacyLoginUserName(): String =
        autoLoginPreferences.getString(AUTOLOGIN_USERNAME_KEY, "") ?: ""

    fun setLegacyLoginUserName(username: String) =
        autoLoginPreferences
            .edit()
            .putString(AUTOLOGIN_USERNAME_KEY, username)
            .apply()

    fun getLegacyLoginPassword(): String =
        autoLoginPreferences.getString(AUTOLOGIN_PASSWORD_KEY, "") ?: ""

    fun setLegacyLoginPassword(password: String) =
        autoLoginPreferences
            .edit()
            .putString(AUTOLOGIN_PASSWORD_KEY, password)
            .apply()

    /**
     * The takeIf on an empty literal is never satisfied, so the result is the stored token, or ""
     * when none was saved.
     */
    fun getAutoLoginToken(): String =
        "".takeIf { it.isNotBlank() }
            ?: autoLoginPreferences.getString(AUTOLOGIN_TOKEN_KEY, "")
            ?: ""

    fun setAutoLoginToken(token: String) =
        autoLoginPreferences
            .edit()
            .putString(AUTOLOGIN_TOKEN_KEY, token)
            .apply()

    /**
     * Both stored values must be non-empty. A saved username with no password counts as having no
     * credentials.
     */
    fun hasLegacyLoginCredentials(): Boolean = getLegacyLoginUserName().isNotEmpty() && getLegacyLoginPassword().isNotEmpty()

    /**
     * The cached settings are valid only if the stamp written by setSettings matches the current
     * build. For example, after an upgrade the stored version code no longer equals
     * BuildConfig.VERSION_CODE, so the cached JSON is deleted and null is returned, and the caller
     * has to obtain fresh settings.
     */
    fun getSettings(): Settings? {
        val versionCode = basicPreferences.getInt(SETTING_VERSION_CODE_KEY, 0)
        val agentId = basicPreferences.getString(SETTING_AGENT_ID_KEY, "")
        val targetHost = basicPreferences.getString(SETTING_TARGET_HOST, "")
        if (versionCode == BuildConfig.VERSION_CODE && agentId == BuildConfig.AGENT_ID && targetHost == "papp.booking-host.example") {
            val settings = getObject<Settings>(SETTINGS_KEY)
            logSettings(settings)
            return settings
        } else {
            removeObject(SETTINGS_KEY)
        }
        return null
    }

    /**
     * Writes the JSON and the matching stamp in two separate apply calls. getSettings compares
     * this stamp on every read.
     */
    fun setSettings(settings: Settings?) {
        logSettings(settings)
        setObject(SETTINGS_KEY, settings)
        basicPreferences
            .edit()
            .putInt(SETTING_VERSION_CODE_KEY, BuildConfig.VERSION_CODE)
            .putString(SETTING_AGENT_ID_KEY, BuildConfig.AGENT_ID)
            .putString(SETTING_TARGET_HOST, "papp.booking-host.example")
            .apply()
    }

    /**
     * Returns "" when no timestamp has been stored.
     */
    fun getSettingsLastModified(): String =
        basicPreferences.getString(SETTINGS_LAST_MODIFIED, DEFAULT_SETTINGS_LAST_MODIFIED) ?: ""

    fun setSettingsLastModified(settingsLastModified: String) {
        basicPreferences.edit().putString(SETTINGS_LAST_MODIFIED, settingsLastModified).apply()
    }

    fun isCentreMarkerIconTaxi(): Boolean = basicPreferences.getBoolean(CENTRE_MARKER_ICON_TAXI, false)

    fun setCentreMarkerIconTaxi(isCentreMarkerIconTax: Boolean) {
        basicPreferences.edit().putBoolean(CENTRE_MARKER_ICON_TAXI, isCentreMarkerIconTax).apply()
    }

    fun isDeliveryHintDismissed(): Boolean = basicPreferences.getBoolean(DELIVERY_HINT_DISPLAYED, false)

    fun setDeliveryHintDismissed(dismissed: Boolean) {
        basicPreferences.edit().putBoolean(DELIVERY_HINT_DISPLAYED, dismissed).apply()
    }

    fun isViaHintDismissed(): Boolean = basicPreferences.getBoolean(VIA_HINT_DISPLAYED, false)

    fun setViaHintDismissed(dismissed: Boolean) {
        basicPreferences.edit().putBoolean(VIA_HINT_DISPLAYED, dismissed).apply()
    }

    fun isPayAtEndDismissedOnce(): Boolean = basicPreferences.getBoolean(PAY_AT_END_DISMISSED_ONCE, false)

    fun setPayAtEndDismissedOnce(dismissed: Boolean) {
        basicPreferences.edit().putBoolean(PAY_AT_END_DISMISSED_ONCE, dismissed).apply()
    }

    /**
     * Falls back to 0.0 for both coordinates when nothing is stored or there is no user store, so
     * a missing value reads as latitude 0, longitude 0. The provider name is only a label.
     */
    fun getLastKnownLocation(): Location {
        val location = Location(LAST_KNOWN_LOCATION)
        location.latitude = userPreferences?.getFloat(LAST_KNOWN_LATITUDE, 0.0f)?.toDouble() ?: 0.0
        location.longitude =
            userPreferences?.getFloat(LAST_KNOWN_LONGITUDE, 0.0f)?.toDouble() ?: 0.0
        return location
    }

    /**
     * Coordinates are narrowed to Float, so the value read back carries about seven significant
     * digits. For example, 51.5073219 comes back close to 51.50732.
     */
    fun setLastKnownLocation(incomingLocation: Location) {
        userPreferences
            ?.edit()
            ?.putFloat(LAST_KNOWN_LATITUDE, incomingLocation.latitude.toFloat())
            ?.putFloat(LAST_KNOWN_LONGITUDE, incomingLocation.longitude.toFloat())
            ?.apply()
    }

    /**
     * With nothing stored, the calendar is set to time zero of the epoch rather than left at the
     * current time.
     */
    fun getPassengerImageDate(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = userPreferences?.getLong(PASSENGER_IMAGE_DATE, 0) ?: 0
        return calendar
    }

    fun setPassengerImageDate(calendar: Calendar) {
        userPreferences?.edit()?.putLong(PASSENGER_IMAGE_DATE, calendar.timeInMillis)?.apply()
    }

    /**
     * Defaults to true both when the key is absent and when no user store exists, so the dialog
     * shows unless it was explicitly turned off.
     */
    fun getShowDeferredWarningDialog(): Boolean = userPreferences?.getBoolean(SHOW_DEFERRED_WARNING_DIALOG, true) ?: true

    fun setShowDeferredWarningDialog(show: Boolean) {
        userPreferences?.edit()?.putBoolean(SHOW_DEFERRED_WARNING_DIALOG, show)?.apply()
    }

    /**
     * The balance is stored as a JSON number string through Gson, not as a native float or long.
     */
    fun saveLoyaltyBalance(balance: Double) = setUserObject(LOYALTY_BALANCE, balance)

    /**
     * Returns 0.0 when the value is absent, unparseable, or no user store is set.
     */
    fun loadLoyaltyBalance(): Double = getUserObject(LOYALTY_BALANCE) ?: 0.0

    /**
     * Each booking gets its own key made from the prefix plus the id; id 42 uses
     * "IS_BOOKING_TIMED_OUT_42". The == true check turns a null store into false.
     */
    fun isBookingTimedOut(bookingId: Int): Boolean = userPreferences?.getBoolean(IS_BOOKING_TIMED_OUT + bookingId, false) == true

    fun saveBookingTimedOut(bookingId: Int) {
        userPreferences?.edit()?.putBoolean(IS_BOOKING_TIMED_OUT + bookingId, true)?.apply()
    }

    fun getLastEventUpdate(): Long = userPreferences?.getLong(LAST_EVENT_UPDATE, 0) ?: 0

    fun setLastEventUpdate(value: Long) {
        userPreferences?.edit()?.putLong(LAST_EVENT_UPDATE, value)?.apply()
    }

    /**
     * The route string is stored as JSON under a per-booking key, for example "BOOKING_ROUTE_42".
     * loadBookingRoute expects it to be an encoded polyline.
     */
    fun saveBookingRoute(
        bookingID: Int,
        route: String?,
    ) {
        setUserObject(BOOKING_ROUTE + bookingID, route)
    }

    /**
     * Reads the stored string back and decodes it as a polyline into a list of LatLng points. Any
     * exception raised during decoding is caught and null is returned.
     */
    fun loadBookingRoute(bookingID: Int): List<LatLng>? {
        var route: List<LatLng>? = null
        try {
            route = PolyUtil.decode(getUserObject(BOOKING_ROUTE + bookingID))
        } catch (e: Exception) {
        }

        return route
    }

    /**
     * The flag is stored as the JSON text "true". A missing key, a missing store or unparseable
     * text all read as false.
     */
    fun loadBookingRatingPrompted(bookingId: Int): Boolean = getUserObject<Boolean>(RATING_PROMPTED + bookingId) == true

    fun saveBookingRatingPrompted(bookingId: Int) {
        setUserObject(RATING_PROMPTED + bookingId, true)
    }

    /**
     * The target store is cleared first. Then every entry of the current store is copied with the
     * editor call that matches its type. Only String, Int, Boolean, Long and Float values are
     * copied; any other type is skipped. When no current store exists, the target simply ends up
     * empty.
     */
    fun migrateUserPreferences(username: String) {
        val newUserPreferences =
            ApplicationInstance.context.getSharedPreferences(
                "$USER$username",
                Context.MODE_PRIVATE,
            )
        newUserPreferences
            .edit()
            .clear()
            .also { editor ->
                userPreferences?.let { userPreferences ->
                    userPreferences.all.forEach { entry ->
                        when (val value = entry.value) {
                            is String -> editor.putString(entry.key, value)
                            is Int -> editor.putInt(entry.key, value)
                            is Boolean -> editor.putBoolean(entry.key, value)
                            is Long -> editor.putLong(entry.key, value)
                            is Float -> editor.putFloat(entry.key, value)
                        }
                    }
                }
            }.apply()
        // The old store is wiped only after the copy has been applied. From this point on, all
        // per-user accessors use the new store.
        userPreferences?.edit()?.clear()?.apply()
        userPreferences = newUserPreferences
    }

    /**
     * Returns null when no change has been recorded or no user store is set.
     */
    fun getLastPaymentProviderChange(): String? = userPreferences?.getString(PAYMENT_PROVIDER_UPDATE, null)

    fun setLastPaymentProviderChange(value: String?) {
        userPreferences?.edit()?.putString(PAYMENT_PROVIDER_UPDATE, value)?.apply()
    }

    private fun logSettings(settings: Settings?) {
    }
}
