/*
 * Sends screen, action, error, booking, login, sign-up, notification and offer-error events to
 * Firebase Analytics, and copies most of them into the Crashlytics log through
 * CrashlyticsController. Screen, action and error events start from an AnalyticsScreenReporter: a
 * null flowName() makes the call do nothing, FLOW.NONE leaves the screen name bare, and any other
 * flow prefixes it as "Flow_Screen". Each private logger stores the last key it sent and drops a
 * call whose key matches it, so only back-to-back repeats are suppressed. Action and error logging
 * report the current screen first, so a screen view comes before them. setup() sets the UI-mode
 * and agent user properties.
 */
package com.ralvirex.premiumapp3.services

import android.content.res.Configuration
import android.os.Bundle

import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.feeddata.AppConfirmOfferResult
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.feeddata.BookingType
import com.ralvirex.premiumapp3.feeddata.GetBookingVendorResult
import com.ralvirex.premiumapp3.feeddata.PaymentMethod
import com.ralvirex.premiumapp3.feeddata.SearchBestOfferResult
import com.ralvirex.premiumapp3.services.data.OfferError
import com.ralvirex.premiumapp3.viewmodels.AnalyticsScreenReporter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.logEvent

object AnalyticsController {
    private const val LOG_TAG = "AnalyticsController"

    private const val EVENT_NAME_OFFER_ERROR = "OfferError"
    private const val EVENT_NAME_ACTION = "Action"
    private const val EVENT_NAME_ERROR = "Error"
    private const val EVENT_PARAMETER_NAME_ENDPOINT = "Endpoint"
    private const val EVENT_PARAMETER_NAME_CODE = "Code"
    private const val EVENT_PARAMETER_VALUE_SBO = "SearchBestOfferPapp"
    private const val EVENT_PARAMETER_VALUE_CO = "AppConfirmOffer"
    private const val EVENT_PARAMETER_VALUE_BV = "GetBookingVendor"
    private const val EVENT_PARAMETER_NAME_PRICE_MODE = "PriceMode"
    private const val EVENT_PARAMETER_VALUE_FIXED = "Fixed"
    private const val EVENT_PARAMETER_VALUE_ESTIMATED = "Estimated"
    private const val EVENT_PARAMETER_NAME_BOOKING_MODE = "BookingMode"
    private const val EVENT_PARAMETER_VALUE_ASAP = "Asap"
    private const val EVENT_PARAMETER_VALUE_SCHEDULED = "Scheduled"
    private const val EVENT_PARAMETER_NAME_ASAP_TYPE = "AsapType"
    private const val EVENT_PARAMETER_VALUE_SPECIFIC = "Specific"
    private const val EVENT_PARAMETER_VALUE_ANY = "Any"
    private const val EVENT_PARAMETER_NAME_BOOKING_TYPE = "BookingType"
    private const val EVENT_PARAMETER_VALUE_IGO = "Igo"
    private const val EVENT_PARAMETER_VALUE_MULTI_COMPANY = "MultiCompany"
    private const val EVENT_PARAMETER_VALUE_LOCAL = "Local"
    private const val EVENT_PARAMETER_NAME_VIA_COUNT = "ViaCount"
    private const val EVENT_PARAMETER_NAME_ORIGINAL_PRICE = "OriginalPrice"
    private const val EVENT_PARAMETER_NAME_DETAILS = "Details"
    private const val EVENT_PARAMETER_VALUE_0_VIA = "0"
    private const val EVENT_PARAMETER_VALUE_1_VIA = "1"
    private const val EVENT_PARAMETER_VALUE_2_VIA = "2"

    private const val EVENT_USER_PROPERTY_NAME_UI_MODE = "UIMode"
    private const val EVENT_USER_PROPERTY_VALUE_DARK = "dark"
    private const val EVENT_USER_PROPERTY_VALUE_LIGHT = "light"
    private const val EVENT_USER_PROPERTY_AGENT_ID = "AgentId"

    /**
     * prettyName is the text sent as the Error parameter when logError is called with an enum
     * value.
     */
    enum class ERROR(val prettyName: String) {
        NETWORK("NetworkError"),
        EMAIL_IN_USE("EmailInUse"),
        SET_AS_DEFAULT("DefaultError")
    }

    /**
     * prettyName is the text sent as the Action parameter by the enum overload of logAction.
     */
    enum class ACTION(val prettyName: String) {
        YES("Yes"),
        NO("No"),
        SKIP("Skip"),
        BACK("Back"),
        SELECTED("Selected"),
        TICK("Tick"),
        ADD("Add"),
        PHONE("Phone"),
        CANCEL("Cancel"),
        CLOSE("Close"),
        BACKGROUND("Background"),
        TRY_AGAIN("TryAgain"),
        PAY_IN_TAXI("PayInTaxi"),
        PAY_NOW("PayNow"),
        PAYMENT_TYPE("PaymentType"),
        ADD_CARD("AddCard"),
        ADD_PAYPAL("AddPaypal"),
        ADD_ACCOUNT("AddAccount"),
        DEFAULT("Default"),
        REMOVE("Remove"),
        SWIPE_OPEN("SwipeOpen"),
        SWIPE_BACK("SwipeBack"),
    }

    /**
     * The flow prefixes screen names as "prettyName_screen", so SIGN_ME_UP on screen "Email" gives
     * "SignMeUp_Email". NONE's empty prettyName is never used, because every builder checks for
     * NONE and uses the bare screen name.
     */
    enum class FLOW(val prettyName: String) {
        NONE(""),
        LOGIN("Login"),
        SIGN_ME_UP("SignMeUp"),
        PAY_AT_END("PayAtEnd"),
        SIDE_MENU("SideMenu"),
        BOOKING_CONFIGURATION("BookingConfiguration"),
        PROCESSING_BOOKING("ProcessingBooking"),
        TRACKING("Tracking"),
        FACEBOOK("FacebookSignIn"),
        GOOGLE("GoogleSignIn"),
        APPLE("AppleSignIn"),
        EMAIL("EmailSignIn"),
        PHONE("PhoneSignIn"),
        UPDATE_PROFILE("UpdateProfile")
    }

    /**
     * These four fields hold only the most recent key per event kind. Sequence A, A, B, A logs A,
     * B, A: only the second A is dropped.
     */
    private var currentActionReported = ""
    private var currentErrorReported = ""
    private var currentScreenReported = ""
    /**
     * Starts at 0, so a booking whose id is 0 counts as already reported until another booking has
     * been logged.
     */
    private var currentBookingReported = 0

    /**
     * Built on first access to this object, so ApplicationInstance.context must already be usable
     * by then.
     */
    private val firebase = FirebaseAnalytics.getInstance(ApplicationInstance.context)

    private fun baseLogAction(screenReporter: AnalyticsScreenReporter, action: String) {
        // A reporter that returns null for flowName() produces no log, no screen view and no
        // event.
        screenReporter.flowName()?.let { flowName ->
            val screenName = if (flowName == FLOW.NONE) {
                screenReporter.screenName()
            } else {
                "${flowName.prettyName}_${screenReporter.screenName()}"
            }

            // The key combines screen and action, so the same action on a different screen is
            // still logged.
            if (currentActionReported == "${screenName}_Action - $action")
                return
            else
                currentActionReported = "${screenName}_Action - $action"

            CrashlyticsController.log(LOG_TAG, currentActionReported)

            // Sends a screen view first, which logScreen deduplicates on its own, so an action on
            // an already reported screen adds no new screen event.
            logScreen(screenReporter)

            // The parameter reuses the event name as its key, so the event is "Action" with an
            // "Action" parameter holding the action text.
            firebase.logEvent(EVENT_NAME_ACTION) {
                param(EVENT_NAME_ACTION, action)
            }
        }
    }

    private fun baseLogError(screenReporter: AnalyticsScreenReporter, error: String, details: String? = null) {
        screenReporter.flowName()?.let { flowName ->
            val screenName = if (flowName == FLOW.NONE) {
                screenReporter.screenName()
            } else {
                "${flowName.prettyName}_${screenReporter.screenName()}"
            }

            // Only the screen and error text form the key, so a repeat with different details is
            // still dropped.
            if (currentErrorReported == "${screenName}_Error - $error")
                return
            else
                currentErrorReported = "${screenName}_Error - $error"

            CrashlyticsController.log(LOG_TAG, currentErrorReported)

            logScreen(screenReporter)

            firebase.logEvent(EVENT_NAME_ERROR) {
                param(EVENT_NAME_ERROR, error)
                // The Details parameter is left out entirely when no details are given, rather
                // than sent empty.
                details?.let {
                    param(EVENT_PARAMETER_NAME_DETAILS, it)
                }
            }
        }
    }

    private fun baseLogScreen(flowName: FLOW, screenName: String, className: String) {
        // The key uses the enum constant name (for example LOGIN), not prettyName, along with the
        // screen and class names, so a change in any of the three counts as a new screen.
        if (currentScreenReported == "$flowName $screenName $className")
            return
        else
            currentScreenReported = "$flowName $screenName $className"

        CrashlyticsController.log(LOG_TAG, currentScreenReported)

        val name = if (flowName == FLOW.NONE) {
            screenName
        } else {
            "${flowName.prettyName}_$screenName"
        }

        firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW) {
            param(FirebaseAnalytics.Param.SCREEN_NAME, name)
            param(FirebaseAnalytics.Param.SCREEN_CLASS, className)
        }
    }

    fun logAction(screenReporter: AnalyticsScreenReporter, action: String) {
        baseLogAction(screenReporter, action)
    }

    fun logAction(screenReporter: AnalyticsScreenReporter, action: ACTION) {
        baseLogAction(screenReporter, action.prettyName)
    }

    fun logBooking(booking: BookingContent) {
        if (currentBookingReported == booking.bookingId)
            return
        else
            currentBookingReported = booking.bookingId

        CrashlyticsController.log(LOG_TAG, "Booking: $currentBookingReported")

        // Two Firebase events go out per new booking: the payment type alone, then the purchase
        // with its details. A missing payment method or type falls back to INVALID's prettyName.
        firebase.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO) {
            param(FirebaseAnalytics.Param.PAYMENT_TYPE, booking.paymentMethod?.paymentType?.prettyName
                ?: PaymentMethod.PaymentType.INVALID.prettyName)
        }

        firebase.logEvent(FirebaseAnalytics.Event.PURCHASE) {
            param(FirebaseAnalytics.Param.TRANSACTION_ID, booking.bookingId.toString())
            param(FirebaseAnalytics.Param.PAYMENT_TYPE, booking.paymentMethod?.paymentType?.prettyName
                    ?: PaymentMethod.PaymentType.INVALID.prettyName)
            // VALUE and CURRENCY are sent only when both displayPrice and currency are non-null,
            // and the original price only inside that same case, so a booking without a currency
            // has no price parameters at all.
            booking.displayPrice?.let { price ->
                booking.currency?.let { currency ->
                    param(FirebaseAnalytics.Param.VALUE, price.price)
                    param(FirebaseAnalytics.Param.CURRENCY, currency)
                    booking.displayPrice?.originalPrice?.let { originalPrice ->
                        param(EVENT_PARAMETER_NAME_ORIGINAL_PRICE, originalPrice.toDouble())
                    }
                }
            }
            param(EVENT_PARAMETER_NAME_PRICE_MODE,
                if (booking.isFixedPrice) EVENT_PARAMETER_VALUE_FIXED else EVENT_PARAMETER_VALUE_ESTIMATED)
            param(EVENT_PARAMETER_NAME_BOOKING_MODE,
                if (booking.isPreBook) EVENT_PARAMETER_VALUE_SCHEDULED else EVENT_PARAMETER_VALUE_ASAP)
            // AsapType is only meaningful for immediate bookings, so scheduled ones leave it out.
            if (!booking.isPreBook) {
                param(EVENT_PARAMETER_NAME_ASAP_TYPE,
                    if (BookingType.AsapSpecific.isIn(booking.bookingType)) EVENT_PARAMETER_VALUE_SPECIFIC else
                        EVENT_PARAMETER_VALUE_ANY)
            }
            // Checks run in order, so a booking that is both Igo and multi-company is reported as
            // Igo.
            param(EVENT_PARAMETER_NAME_BOOKING_TYPE,
                if (booking.isIgo) EVENT_PARAMETER_VALUE_IGO else if (booking.isMultiCompany) EVENT_PARAMETER_VALUE_MULTI_COMPANY else
                    EVENT_PARAMETER_VALUE_LOCAL)
            // Via 2 is checked first, so a booking with both vias reports "2". Any booking without
            // via 2 or via 1 reports "0".
            param(EVENT_PARAMETER_NAME_VIA_COUNT, if (booking.hasVia2())
                EVENT_PARAMETER_VALUE_2_VIA else if (booking.hasVia1()) EVENT_PARAMETER_VALUE_1_VIA else
                    EVENT_PARAMETER_VALUE_0_VIA)
        }
    }

    fun logError(screenReporter: AnalyticsScreenReporter, error: String, details: String? = null) {
        baseLogError(screenReporter, error, details)
    }

    fun logError(screenReporter: AnalyticsScreenReporter, error: ERROR, details: String? = null) {
        baseLogError(screenReporter, error.prettyName, details)
    }

    fun logLoginEvent(success: Boolean, type: ProfileController.LoginType) {
        firebase.logEvent(FirebaseAnalytics.Event.LOGIN, Bundle().apply {
            putBoolean(FirebaseAnalytics.Param.SUCCESS, success)
            putString(FirebaseAnalytics.Param.METHOD, type.prettyName)
        })
    }

    fun logNotificationEvent(eventType: String?, running: Boolean) {
        eventType?.let {
            firebase.logEvent("Push_Notification") {
                param("Event_Type", eventType)
                param("App_State", if (running) "Foreground" else "Background")
            }
        }
    }

    fun logOfferError(error: OfferError) {
        // Nothing is logged when the error carries no code.
        error.errorCode()?.let { code ->
            val endpoint = when(error) {
                is SearchBestOfferResult -> EVENT_PARAMETER_VALUE_SBO
                is AppConfirmOfferResult -> EVENT_PARAMETER_VALUE_CO
                is GetBookingVendorResult -> EVENT_PARAMETER_VALUE_BV
                else -> return
            }

            // The `return` in the else branch above exits logOfferError itself, because let is
            // inline, so result types other than the three listed never reach this event.
            firebase.logEvent(EVENT_NAME_OFFER_ERROR) {
                param(EVENT_PARAMETER_NAME_ENDPOINT, endpoint)
                param(EVENT_PARAMETER_NAME_CODE, code.toString())
            }
        }
    }

    fun logRegisterEvent(success: Boolean, type: ProfileController.LoginType) {
        firebase.logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle().apply {
            putBoolean(FirebaseAnalytics.Param.SUCCESS, success)
            putString(FirebaseAnalytics.Param.METHOD, type.prettyName)
        })
    }

    fun logScreen(screenReporter: AnalyticsScreenReporter) {
        // Same null-flow rule as the action and error loggers: no flow, no screen view.
        screenReporter.flowName()?.let { flowName ->
            baseLogScreen(flowName, screenReporter.screenName(), screenReporter.className)
        }
    }

    fun logUserId(userId: String?) {
        // A null userId is handed straight to Firebase's setUserId.
        firebase.setUserId(userId)
    }

    fun setup() {
        // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both report "light".
        val isDark = (ApplicationInstance.context.resources.configuration.uiMode
            and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        firebase.setUserProperty(EVENT_USER_PROPERTY_NAME_UI_MODE,
            if (isDark) EVENT_USER_PROPERTY_VALUE_DARK else EVENT_USER_PROPERTY_VALUE_LIGHT)

        firebase.setUserProperty(EVENT_USER_PROPERTY_AGENT_ID, "YOUR_AGENT_ID")
    }
}
