/*
 * Keeps the app's server-driven settings in one object and turns them into typed values, theme
 * colours, country lookups and formatted prices. On first access it loads the stored Settings or,
 * failing that, a bundled preferences file. sendGetAppPreferences clears cached state and requests
 * preferences; the AppPreferences handler writes each preference onto a Settings field by
 * reflection, matching its SerializedName, then requests any needed blob content and waits until
 * every blob in that batch has arrived. preferencesDownloaded then persists the settings, resets
 * the theme colours, builds the country tables on a background thread and sets up the chosen card
 * SDK. Blob content lives as files in a BLOB folder.
 */
package com.ralvirex.premiumapp3.services

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.ralvirex.preloadpreferences.PreloadConfig
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_COUNTRY_CODES_READY
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_PREFERENCES_DOWNLOADED
import com.ralvirex.premiumapp3.feed.AppPreferences
import com.ralvirex.premiumapp3.feed.GetBlobPreference
import com.ralvirex.premiumapp3.feeddata.AppPreferencesResult
import com.ralvirex.premiumapp3.feeddata.DisplayPrice
import com.ralvirex.premiumapp3.feeddata.ExternalLink
import com.ralvirex.premiumapp3.feeddata.PaymentMethod
import com.ralvirex.premiumapp3.feeddata.Preference
import com.ralvirex.premiumapp3.feeddata.Preference.ValueType
import com.ralvirex.premiumapp3.services.data.BlobPreference
import com.ralvirex.premiumapp3.services.data.BookingModes
import com.ralvirex.premiumapp3.services.data.CountryEntry
import com.ralvirex.premiumapp3.services.data.CreditCardFields
import com.ralvirex.premiumapp3.services.data.CreditCardProvider
import com.ralvirex.premiumapp3.services.data.CreditCardTypes
import com.ralvirex.premiumapp3.services.data.RatingOption
import com.ralvirex.premiumapp3.services.data.Settings
import com.ralvirex.premiumapp3.services.data.TippingOptionPreset
import com.ralvirex.premiumapp3.services.data.VehicleSpecification
import com.ralvirex.premiumapp3.ui.datatype.CityEntry
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.FormatUtility
import com.ralvirex.premiumapp3.utils.GeoUtility
import com.ralvirex.premiumapp3.utils.Tasks
import com.ralvirex.premiumapp3.utils.Timer
import com.ralvirex.premiumapp3.utils.UiUtility
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hcaptcha.sdk.HCaptchaSize
import com.mypos.mobilepaymentssdk.MyPos
import com.stripe.android.PaymentConfiguration
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.reflect.KMutableProperty
import kotlin.reflect.full.declaredMemberProperties
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.android.paypal.com.magnessdk.MagnesSDK
import lib.android.paypal.com.magnessdk.MagnesSettings
import org.greenrobot.eventbus.Subscribe

/**
 * The preloadBlobPreferences names here are two of the three names in requiredBlobPreferences;
 * VehicleMarkerIconUrl is not among them.
 */
@PreloadConfig(
    target = "papp.example",
    scheme = "https",
    clientApiApplicationId = "YOUR_CLIENT_API_APPLICATION_ID",
    agentId = "YOUR_AGENT_ID",
    preloadBlobPreferences = ["MapStyle", "StartupLogo"])
/**
 * As a Kotlin object, its init block runs on first access, so whichever caller touches it first
 * triggers loading of stored or bundled settings and the event bus registration.
 */
object SettingsController {
    /**
     * Compared with the lowercased creditCardSecurityCheck setting, so "CV2", "Cv2" and "cv2" all
     * match.
     */
    private const val CV2 = "cv2"

    /**
     * Assigned in init before any other use; buildSettings later changes this same instance in
     * place through reflection rather than replacing it.
     */
    private lateinit var settings: Settings
    /**
     * The blob batch now awaited by the GetBlobPreference handler; null when no batch is pending,
     * as after clear.
     */
    private var preferences: List<BlobPreference>? = null
    private val gson = Gson()

    /**
     * Preferences with these names carry blob content that must be fetched before settings count
     * as loaded; both containsBlobRequired and getBlobRequired match against this list.
     */
    private val requiredBlobPreferences =
        arrayOf("MapStyle", "StartupLogo", "VehicleMarkerIconUrl")

    /**
     * Checked by getCountryCode before any Locale search, so a name listed here maps straight to
     * its code. Keys are uppercase to match the uppercased country IDs.
     */
    private val countryCodes = mapOf(
        "NETHERLANDS ANTILLES" to "AN",
        "SAINT BARTHELEMY" to "BL",
        "DEMOCRATIC REPUBLIC OF THE CONGO" to "CD",
        "REPUBLIC OF THE CONGO" to "CG",
        "IVORY COAST" to "CI",
        "CZECH REPUBLIC" to "CZ",
        "FALKLAND ISLANDS" to "FK",
        "KOSOVO" to "XK",
        "MACEDONIA" to "MK",
        "BURMA (MYANMAR)" to "MM",
        "MACAU" to "MO",
        "GAZA STRIP" to "PS",
        "SAO TOME AND PRINCIPE" to "ST",
        "SWAZILAND" to "SZ",
        "TURKS AND CAICOS ISLANDS" to "TC",
        "SAINT VINCENT AND THE GRENADINES" to "VC",
        "US VIRGIN ISLANDS" to "VI"
    )

    /**
     * Country tables filled by buildCountryCodes. A country ID is the uppercase English display
     * name with "ST." replaced by "SAINT" and "&" by "AND", so "ST. X & Y" becomes "SAINT X AND
     * Y"; a country code is the uppercase ISO code.
     */
    private val countryCodeToDisplayCountry = ConcurrentHashMap<String, String>()
    private val countryCodeToDialCode = ConcurrentHashMap<String, String>()
    private val countryCodeToCountryID = ConcurrentHashMap<String, String>()
    private val countryIDToCountryCode = ConcurrentHashMap<String, String>()
    private val countryIdToDialCode = ConcurrentHashMap<String, String>()
    /**
     * Every country whose code was resolved, in the order Locale.getISOCountries() returned it.
     */
    val applicableCountryCodesList = CopyOnWriteArrayList<String>()
    /**
     * Becomes true only after the build loop has added every country, and goes back to false in
     * clear; EVENT_COUNTRY_CODES_READY is posted at the same moment.
     */
    var countryCodesReady: Boolean = false
        private set

    /**
     * An empty list, never null, when the settings hold no links.
     */
    val externalLinks: List<ExternalLink>
        get() = settings.externalLinks ?: emptyList()

    fun getExternalLink(tag: String): ExternalLink? =
        externalLinks.firstOrNull { it.tag == tag }

    /**
     * Read from the blob file on each access with no caching; null when there is no blob
     * preference or its file can't be read.
     */
    val startupLogo: ByteArray?
        get() = getBlobByteArray(settings.startupLogo)

    val vehicleMarkerIconZip: ByteArray?
        get() = getBlobByteArray(settings.vehicleMarkerIconZip)

    /**
     * Cached once read; while null, each access tries the blob file again, and clear sets it back
     * to null so the next read reloads it.
     */
    var mapStyle: String? = null
        get() {
            if (field == null) {
                field = getBlobString(settings.mapStyle)
            }
            return field
        }
        private set

    /**
     * Uses the downloaded night style if its blob file can be read, otherwise the bundled
     * mapstyle_night.json asset; the result is cached the same way as mapStyle.
     */
    var mapStyleNight: String? = null
        get() {
            if (field == null) {
                field = getBlobString(settings.mapStyleNight) ?:
                    ApplicationInstance.context.assets.open("mapstyle_night.json").bufferedReader().use { it.readText() }
            }
            return field
        }
        private set

    private val completed = ConcurrentLinkedQueue<BlobPreference>()
    private val missingBlobPreference = ArrayList<BlobPreference>()

    /**
     * Replaced with a fresh instance after preferences download and on a day/night change, which
     * drops every lazily cached colour.
     */
    private var themeColours: ThemeColours = ThemeColours()
    /**
     * The day/night mode seen by the last onUiModeChanged; UNDEFINED until that method first runs.
     */
    private var uiMode = UiMode.UNDEFINED

    /**
     * settings must be assigned before preLoadedSettings, since buildSettings writes into it;
     * subscribing last means no bus event reaches the handlers before settings exists.
     */
    init {
        val storedSettings = PreferencesController.getSettings()
        if (storedSettings == null) {
            settings = Settings()
            preLoadedSettings()
        } else {
            settings = storedSettings
        }
        Bus.registerSubscriber(this)
    }

    enum class UiMode {
        UNDEFINED, NIGHT, DAY
    }

    /**
     * Each colour is computed on first read and then kept; state lists and contrast colours derive
     * from their base colour. The initializers read settings, so an instance made before new
     * settings arrive keeps the old colours until it is replaced.
     */
    class ThemeColours {
        val primaryColour: Int by lazy { primaryColourInitializer() }
        val primaryColourStateList: ColorStateList by lazy {
            UiUtility.colorStateList(primaryColour)
        }
        val primaryContrastColour: Int by lazy { UiUtility.contrastColour(primaryColour) }
        val primaryBackgroundForWhiteText: Int by lazy { primaryBackgroundForWhiteTextInitializer() }
        val secondaryColour: Int by lazy { secondaryColourInitializer() }
        val secondaryColourStateList: ColorStateList by lazy {
            UiUtility.colorStateList(secondaryColour)
        }
        val secondaryContrastColour: Int by lazy { UiUtility.contrastColour(secondaryColour) }
        val secondaryImpactInnerColour: Int by lazy { secondaryImpactInnerColourInitializer() }
        val tertiaryColour: Int by lazy { tertiaryColourInitializer() }
        val tertiaryColourStateList: ColorStateList by lazy {
            UiUtility.colorStateList(tertiaryColour)
        }
        val tertiaryContrastColour: Int by lazy { UiUtility.contrastColour(tertiaryColour) }
        val pickupColour: Int by lazy { pickupColourInitializer() }
        val pickupColourStateList: ColorStateList by lazy {
            UiUtility.colorStateList(pickupColour)
        }
        val pickupContrastColour: Int by lazy { UiUtility.contrastColour(pickupColour) }
        val dropOffColour: Int by lazy { dropOffColourInitializer() }
        val dropOffColourStateList: ColorStateList by lazy {
            UiUtility.colorStateList(dropOffColour)
        }
        val dropOffContrastColour: Int by lazy { UiUtility.contrastColour(dropOffColour) }
        val loyaltyColour: Int by lazy { loyaltyColourInitializer() }
        val loyaltyColourStateList: ColorStateList by lazy {
            UiUtility.colorStateList(loyaltyColour)
        }
        val loyaltyContrastColour: Int by lazy { UiUtility.contrastColour(loyaltyColour) }
        val loyaltyImpactColour: Int by lazy { loyaltyImpactColourInitializer() }
        val loyaltyImpactContrastColour: Int by lazy { UiUtility.contrastColour(loyaltyImpactColour) }
        val loyaltyColour1: Int by lazy { loyaltyColour1Initializer() }
        val loyaltyColour2: Int by lazy { loyaltyColour2Initializer() }
        val loyaltyColour3: Int by lazy { loyaltyColour3Initializer() }
        val accentColour: Int by lazy { accentColourInitializer() }
    }

    /**
     * Searches the filtered list, so an account-only specification is not found unless the booking
     * is for a travel account.
     */
    fun getVehicleSpecification(id: Int): VehicleSpecification? =
        vehicleSpecifications.firstOrNull { it.id == id }

    /**
     * Built anew on every access. Account-only entries are dropped unless
     * BookingController.isTravelAccount is set, then the rest are sorted by id ascending; ids 3,
     * 1, 2 where 2 is account-only give [1, 3] for a non-account booking.
     */
    val vehicleSpecifications: List<VehicleSpecification>
        get() =
            settings.vehicleSpecifications
                .filter { it.isAccountOnly.not() || BookingController.isTravelAccount }
                .sortedWith { left, right -> left.id.compareTo(right.id) }

    /**
     * Returns the entry with this exact name, or the first visible entry when the name is null or
     * not found; it needs at least one visible specification, since first() throws on an empty
     * list.
     */
    fun getMatchingVehicleSpecification(vehicleSpecificationName: String?): VehicleSpecification =
        vehicleSpecifications.let { vs ->
            vehicleSpecificationName?.let { name -> vs.firstOrNull { it.name == name } } ?: vs.first()
        }

    /**
     * indexOfFirst gives -1 for an unknown id, which is coerced to 0, so callers fall back to the
     * first entry.
     */
    fun getVehicleSpecificationsIndex(id: Int): Int =
        vehicleSpecifications.indexOfFirst { it.id == id }.coerceAtLeast(0)

    fun allowAsap(): Boolean =
        allowAsapAny() || allowAsapSpecific()

    fun hasMaximumPreBookingDate() =
        settings.maxDaysForPreBookingEnabled

    val maximumPreBookingDays: Int
        get() = settings.maxDaysForPreBooking

    fun allowAsapAny(): Boolean =
        BookingModes.ASAP_ANY.isIn(settings.bookingMode)

    fun allowAsapSpecific(): Boolean =
        BookingModes.ASAP_SPECIFIC.isIn(settings.bookingMode)

    /**
     * Pre-booking needs the PRE_BOOKING mode and, when a maximum is enabled, a maximum above zero;
     * an enabled maximum of 0 days turns it off whatever the mode says.
     */
    fun allowPreBooking(): Boolean =
        (!hasMaximumPreBookingDate() || maximumPreBookingDays > 0) &&
        BookingModes.PRE_BOOKING.isIn(settings.bookingMode)

    /**
     * Falls back to 0,0, which preferencesDownloaded detects with GeoUtility.isNullIsland and then
     * skips the country lookup.
     */
    val defaultLocation: LatLng
        get() = settings.defaultLocation ?: LatLng(0.0, 0.0)

    val maxDirectETABeforeAverage: Int
        get() = settings.maxDirectETABeforeAverage

    val maxDistanceBeforeAverage: Int
        get() = settings.maxDistanceBeforeAverage

    /**
     * Returns null until buildCountryCodes has filled the tables.
     */
    fun getCountryID(code: String): String? {
        return countryCodeToCountryID[code]
    }

    val agentCountryCode: String?
        get() = settings.agentCountryCode

    val defaultCurrency: String
        get() = settings.defaultCurrency

    val deferredWarningText: String?
        get() = settings.deferredWarningText

    val estimatedPriceInfo: String?
        get() = settings.estimatedPriceInfo

    val fixedPriceInfo: String?
        get() = settings.fixedPriceInfo

    val email: String?
        get() = settings.email

    val appTitle: String?
        get() = settings.appTitle

    val appTagLine: String?
        get() = settings.appTagLine

    /**
     * Each social sign-in needs both the build's resource flag and the server setting to be on.
     */
    val isFacebookSignInEnabled: Boolean
        get() = ApplicationInstance.context.resources.getBoolean(R.bool.facebook_enabled) &&
                settings.enableFacebookLogin

    val isAppleSignInEnabled: Boolean
        get() = ApplicationInstance.context.resources.getBoolean(R.bool.apple_enabled) &&
                settings.enableAppleLogin

    val isGoogleSignInEnabled: Boolean
        get() = ApplicationInstance.context.resources.getBoolean(R.bool.google_enabled) &&
                settings.enableGoogleLogin

    val isPhoneSignInEnabled: Boolean
        get() = settings.enablePhoneLogin

    val hCaptchaSiteKey: String
        get() = settings.hCaptchaSiteKey!!

    /**
     * Case-sensitive match; null or any other value gives NORMAL.
     */
    val hCaptchaSize: HCaptchaSize
        get() = when (settings.hCaptchaSize) {
            "invisible" -> HCaptchaSize.INVISIBLE
            "compact" -> HCaptchaSize.COMPACT
            else -> HCaptchaSize.NORMAL
        }

    val privacyURL: String?
        get() = settings.privacyURL

    val termsURL: String?
        get() = settings.termsURL

    val website: String?
        get() = settings.website

    val facebook: String?
        get() = settings.facebook

    val twitter: String?
        get() = settings.twitter

    val taxiServiceTelephoneNumber: String?
        get() = settings.telephone

    /**
     * The setting is lowercased before matching, so "Stripe" and "STRIPE" both map to Stripe.
     * "custom" becomes Opayo when isOpayoPi is set, else Custom; null or an unknown name gives
     * None.
     */
    val creditCardProvider: CreditCardProvider
        get() =
            settings.creditCardProvider?.lowercase()?.let {
                when (it) {
                        "stripe" -> CreditCardProvider.Stripe
                        "judopay" -> CreditCardProvider.JudoPay
                        "paypal" -> CreditCardProvider.PayPal
                        "mypos" -> CreditCardProvider.MyPOS
                        "custom" -> if (settings.isOpayoPi) CreditCardProvider.Opayo else CreditCardProvider.Custom
                        else -> CreditCardProvider.None
                    }
            } ?: CreditCardProvider.None

    val tippingEnabled: Boolean
        get() = settings.tippingEnabled
    val tippingValues: List<Double>
        get() = settings.tippingValues?.replace(Regex("[\\[\\]]"), "")?.split(",")
            ?.filter { it.isNotBlank() }?.map { it.toDouble() } ?: emptyList()
    /**
     * Only the exact string "Percentages" selects percentages; anything else, null included, gives
     * fixed amounts.
     */
    val tippingOptionPreset: TippingOptionPreset
        get() = if (settings.tippingOptionPreset=="Percentages") TippingOptionPreset.Percentages else TippingOptionPreset.FixAmounts

    val payInTaxiDescription: String?
        get() = settings.payInTaxiDescription

    val isShowBookingConfirmationOnAsapBookings: Boolean
        get() = settings.showBookingConfirmationOnAsapBookings

    val numberOfVehiclesOnMap: Int
        get() = settings.numberOfVehiclesOnMap

    val creditCardDisclaimer: String?
        get() = settings.creditCardDisclaimer

    /**
     * The setting counts whole seconds, so 10 becomes a 10-second Duration.
     */
    val vehicleTrackingRefreshRate: Duration
        get() = settings.vehicleTrackingRefreshRate.toDuration(DurationUnit.SECONDS)

    val bookingConfirmationTimeout: Int
        get() =  settings.bookingConfirmationTimeout

    val igoMaxDirectETABeforeAverage: Int
        get() = settings.igoMaxDirectETABeforeAverage

    val maxIgoDistanceBeforeAverage: Int
        get() = settings.igoMaxDistanceBeforeAverage

    val payPalCancelUrl: String
        get() = settings.payPalCancelUrl

    val payPalReturnUrl: String
        get() = settings.payPalReturnUrl

    val isAllowAddressEdit: Boolean
        get() = settings.allowAddressEdit

    val isCanAddVias: Boolean
        get() = settings.canAddVias
    val myPosRegistrationAmount: Float
        get() = settings.paymentDetails.testTransactionAmount
    val myPosCreditCardCurrency: String
        get() = settings.paymentDetails.currency

    val userProfileImageHeight: Int
        get() = settings.userProfileImageHeight

    val userProfileImageWidth: Int
        get() = settings.userProfileImageWidth

    /**
     * Seconds to milliseconds: 30 becomes 30000.
     */
    val sendValidationCodeBtnDisabledTime: Long
        get() = TimeUnit.SECONDS.toMillis(settings.sendValidationCodeBtnDisabledTime.toLong())

    val isNationalApp: Boolean
        get() = settings.nationalApp

    /**
     * True when any configured type equals the method's type; false for a null method or an empty
     * list.
     */
    fun showBookingQuote(paymentMethod: PaymentMethod?): Boolean {
        return settings.showBookingQuotes.any { paymentMethod != null && it.toInt() == paymentMethod.type }
    }

    fun supportUserAccountDeletion(): Boolean = settings.supportUserAccountDeletion

    /**
     * bookingPointDeliveryUrl turns a null setting into an empty string, so null and empty both
     * give false.
     */
    fun hasBookingPointURL(): Boolean = bookingPointDeliveryUrl.isNotEmpty()

    val bookingPointDeliveryUrl: String
        get() = settings.bookingPointDeliveryUrl ?: ""

    /**
     * Only captchaMethod 1 counts as enabled; every other value disables it.
     */
    val isCaptchaEnabled: Boolean
        get() = settings.captchaMethod == 1

    fun isPaymentSandbox(): Boolean = settings.paymentSandbox
    val isCreditCardSecurityCV2: Boolean
        get() = settings.creditCardSecurityCheck?.lowercase() == CV2

    /**
     * Always "0.00"; the English locale keeps a dot as the decimal separator whatever the device
     * locale is.
     */
    val judoAmount: String
        get() = String.format(Locale.ENGLISH, "%.2f", 0.0)

    val judoCurrency: String?
        get() = settings.creditCardCurrency
    /**
     * Hyphens are removed, so "12-34-56" becomes "123456".
     */
    val judoId: String?
        get() = settings.judoId?.replace("-", "")
    val businessAddress: String?
        get() = settings.businessAddress

    val isLoyaltyEnabled: Boolean
        get() = settings.loyaltyEnabled

    fun allowLoyaltyBelowQuote(): Boolean = settings.allowLoyaltyBelowQuote

    val isIndependentLoyalty: Boolean
        get() = settings.independentLoyalty

    /**
     * These getters delegate to the current themeColours, so a read after it has been replaced
     * recomputes from the settings then in place.
     */
    val primaryColour: Int
        get() = themeColours.primaryColour

    val primaryColourStateList
        get() = themeColours.primaryColourStateList

    val primaryContrastColour: Int
        get() = themeColours.primaryContrastColour

    val primaryBackgroundForWhiteText: Int
        get() = themeColours.primaryBackgroundForWhiteText

    val secondaryColour: Int
        get() = themeColours.secondaryColour

    val secondaryColourStateList
        get() = themeColours.secondaryColourStateList

    val secondaryContrastColour: Int
        get() = themeColours.secondaryContrastColour

    val secondaryImpactInnerColour: Int
        get() = themeColours.secondaryImpactInnerColour

    val tertiaryColour: Int
        get() = themeColours.tertiaryColour

    val tertiaryColourStateList
        get() = themeColours.tertiaryColourStateList

    val tertiaryContrastColour: Int
        get() = themeColours.tertiaryContrastColour

    val pickupColour: Int
        get() = themeColours.pickupColour

    val pickupColourStateList
        get() = themeColours.pickupColourStateList

    val pickupContrastColour: Int
        get() = themeColours.pickupContrastColour

    val dropOffColour: Int
        get() = themeColours.dropOffColour

    val dropOffColourStateList
        get() = themeColours.dropOffColourStateList

    val dropOffContrastColour: Int
        get() = themeColours.dropOffContrastColour

    val badgeIdLabel: String?
        get() = settings.badgeIdLabel

    val accentColour: Int
        get() = themeColours.accentColour

    val loyaltyColour: Int
        get() = themeColours.loyaltyColour

    val loyaltyColourStateList
        get() = themeColours.loyaltyColourStateList

    val loyaltyContrastColour: Int
        get() = themeColours.loyaltyContrastColour

    val loyaltyImpactColour: Int
        get() = themeColours.loyaltyImpactColour

    val loyaltyImpactContrastColour: Int
        get() = themeColours.loyaltyImpactContrastColour

    val loyaltyColour1: Int
        get() = themeColours.loyaltyColour1

    val loyaltyColour2: Int
        get() = themeColours.loyaltyColour2

    val loyaltyColour3: Int
        get() = themeColours.loyaltyColour3

    val drawerBackgroundImage: String?
        get() = settings.drawerBackgroundImage

    val isDrawerBackgroundImageEnabled
        get() = settings.isDrawerBackgroundImageEnabled.toBoolean()

    val isStartupLogoImageEnabled
        get() = settings.isStartupLogoImageEnabled.toBoolean()

    val driverOnBoardingURL: String?
        get() = settings.driverOnboardingURL
    val driverOnBoardingText: String?
        get() = settings.driverOnboardingText
    /**
     * Needs both the flag and a non-empty onboarding URL.
     */
    val isDriverOnBoardingEnabled: Boolean
        get() = settings.driverOnboardingEnabled && driverOnBoardingURL.isNullOrEmpty().not()
    /**
     * Each entry is turned into a string and split on "|": the first part is the city and the last
     * part the second field, so "A|B" gives (A, B), "A|B|C" drops B and "A" gives (A, A). Entries
     * with a blank city are dropped; a null list gives empty.
     */
    val cities: List<CityEntry>
        get() =
            settings.nationalAppCitiesList?.map {
                CityEntry(
                    "$it".split("\\|".toRegex()).firstOrNull() ?: "",
                    "$it".split("\\|".toRegex()).lastOrNull() ?: "")
            }?.filter { it.city.isNullOrBlank().not() } ?: emptyList()

    val isPromotionEnabled: Boolean
        get() = settings.promotionEnabled

    /**
     * Builds an https URL on a fixed host and appends the configured path without encoding it
     * again.
     */
    fun appleRedirectUri(): String =
        Uri.Builder().scheme("https").encodedAuthority("papp.example").appendEncodedPath(settings.appleRedirectUri).build().toString()

    fun appleServerClientId(): String = settings.appleServerClientId

    fun googleServerClientId(): String = settings.googleServerClientId

    val isRatingEnabled
        get() = settings.ratingEnabled

    val isInAppRatingEnabled
        get() = settings.enableInAppRating

    private val estimatedPriceDecimalPlaces
        get() = settings.estimatedPriceDecimalPlaces

    val isAlwaysEnableAccounts
        get() = settings.alwaysEnableAccounts

    val isForceConfirmPickupAddress
        get() = settings.forceConfirmPickupAddress

    /**
     * True only when notificationIcon is 1; preferencesDownloaded also stores this value through
     * PreferencesController.
     */
    val isCentreMarkerIconTaxi
        get() = settings.notificationIcon == 1

    /**
     * The five configured options in order 1 to 5 when rating is on, otherwise an empty list.
     */
    val ratingOptions: List<RatingOption>
        get() =
            mutableListOf<RatingOption>().also {
                if (isRatingEnabled) {
                    it.add(settings.ratingOption1)
                    it.add(settings.ratingOption2)
                    it.add(settings.ratingOption3)
                    it.add(settings.ratingOption4)
                    it.add(settings.ratingOption5)
                }
            }

    /**
     * Every colour initializer below follows this pattern: parse the settings hex string and, if
     * the parser throws IllegalArgumentException, use the bundled resource colour instead.
     */
    private val primaryColourInitializer = {
        try { UiUtility.colourFromHex(settings.primaryColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.primary)
        }
    }

    private val secondaryColourInitializer = {
        try { UiUtility.colourFromHex(settings.secondaryColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.secondary)
        }
    }

    private val tertiaryColourInitializer = {
        try { UiUtility.colourFromHex(settings.tertiaryColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.tertiary)
        }
    }

    private val pickupColourInitializer = {
        try { UiUtility.colourFromHex(settings.pickupColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.pickup)
        }
    }

    private val dropOffColourInitializer = {
        try { UiUtility.colourFromHex(settings.dropoffColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.destination)
        }
    }

    private val loyaltyColourInitializer = {
        try { UiUtility.colourFromHex(settings.loyaltyColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.loyalty)
        }
    }

    /**
     * Falls back to the same R.color.loyalty resource as loyaltyColourInitializer.
     */
    private val loyaltyImpactColourInitializer = {
        try { UiUtility.colourFromHex(settings.loyaltyImpactColourString!!) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.loyalty)
        }
    }

    private val loyaltyColour1Initializer = {
        try { UiUtility.colourFromHex(settings.loyaltyColour1String) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.loyalty1)
        }
    }

    private val loyaltyColour2Initializer = {
        try { UiUtility.colourFromHex(settings.loyaltyColour2String) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.loyalty2)
        }
    }

    private val loyaltyColour3Initializer = {
        try { UiUtility.colourFromHex(settings.loyaltyColour3String) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.loyalty3)
        }
    }

    private val accentColourInitializer = {
        try { UiUtility.colourFromHex(settings.accentColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.accent)
        }
    }

    /**
     * Tries the override table first, then scans every ISO country for one whose English display
     * name, normalised the same way as a country ID, equals the name; returns the uppercase code,
     * or null if nothing matches.
     */
    private fun getCountryCode(name: String): String? {
        return countryCodes[name] ?: Locale.getISOCountries().firstOrNull {
            name == Locale("", it)
                .getDisplayCountry(Locale.ENGLISH)
                .uppercase(Locale.ENGLISH)
                .replace("ST.", "SAINT")
                .replace("&", "AND")
        }?.uppercase(Locale.ENGLISH)
    }

    private val secondaryImpactInnerColourInitializer = {
        try { UiUtility.colourFromHex(settings.secondaryImpactInnerColourString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.secondary_impact_inner)
        }
    }

    private val primaryBackgroundForWhiteTextInitializer = {
        try { UiUtility.colourFromHex(settings.primaryBackgroundForWhiteTextString) } catch (e: IllegalArgumentException) {
            ContextCompat.getColor(ApplicationInstance.context, R.color.primary_background_for_white_text)
        }
    }

    /**
     * Keeps required blob preferences with a non-empty string value, finds the Settings field
     * whose SerializedName equals each one's name, then reads the Kotlin property of that field's
     * name from settings. buildSettings must run first, since the BlobPreference objects returned
     * are the ones it stored.
     */
    private fun getBlobRequired(preferenceList: List<Preference>): List<BlobPreference> {
        val requiredFields =
            preferenceList.filter { it.name in requiredBlobPreferences && (it.value as String?).isNullOrEmpty().not() }
                .mapNotNull { pref ->
                    Settings::class.java.declaredFields.firstOrNull {
                        it.getAnnotation(SerializedName::class.java)?.value == pref.name
                    }
                }

        return requiredFields.mapNotNull { df ->
            val p = Settings::class.declaredMemberProperties.firstOrNull { dm -> dm.name == df.name }
            p?.get(settings) as BlobPreference?
        }
    }

    /**
     * For each blob, looks for a classpath resource named "preload_" plus the lowercased name, so
     * MapStyle looks for "preload_mapstyle". A found resource is copied into the blob folder;
     * otherwise the preference is kept in missingBlobPreference so the next server response
     * requests it.
     */
    private fun getBlobPreferencesFromFile(preferenceList: List<BlobPreference>) {
        preferenceList.forEach { pref ->
            val name = pref.name ?: return@forEach
            val stream =
                try {
                    SettingsController::class.java.classLoader
                        ?.getResourceAsStream("preload_${name.lowercase(Locale.ENGLISH)}")
                } catch (e: Exception) {
                    null
                }
            if (stream == null) missingBlobPreference.add(pref)
            else setBlobFile(name, stream)
        }
    }

    /**
     * Looks up a drawable named "country_" plus the lowercased code, so "GB" looks for country_gb;
     * an empty code looks for country_other, and a name with no drawable falls back to
     * R.drawable.country_other.
     */
    @SuppressLint("DiscouragedApi")
    @DrawableRes
    private fun getCountryResId(countryCode: String): Int {
        var country: String = countryCode.lowercase(Locale.ENGLISH)
        if (countryCode.isEmpty()) {
            country = "other"
        }
        val id =
            ApplicationInstance.context.resources.getIdentifier(
                String.format("country_%s", country),
                "drawable",
                ApplicationInstance.context.packageName,
            )
        return if (id > 0) id else R.drawable.country_other
    }

    /**
     * Runs once per blob request result; successes are gathered in completed until they cover the
     * whole batch.
     */
    @Subscribe
    fun handle(response: GetBlobPreference) {
        if (response.isSuccess) {
            completed.add(response.blobPreference)
            // Proceeds only once every blob in the current batch has succeeded; containsAll
            // ignores order and duplicates, so a repeated success does not trigger early. A success
            // that arrives after preferences was cleared has no batch to complete.
            if (preferences?.let { completed.containsAll(it) } == true) {
                preferencesDownloaded(response.lastModified)
            }
        } else {
            // A failed blob is asked for again 5 seconds later with the same preference and
            // lastModified; this handler puts no limit on the number of attempts.
            Timer.schedule(5000L) { GetBlobPreference.perform(response.blobPreference, response.lastModified) }
        }
    }

    /**
     * Handles the preferences response: on success it applies settings and then finishes at once
     * or waits for blobs; on failure or timeout it restarts the whole request cycle.
     */
    @Subscribe
    fun handle(response: AppPreferences) {
        when (response.state) {
            Tasks.State.SUCCESS -> {
                val appPreferencesResult = response.payload
                ServiceController.appDisabled = appPreferencesResult.isAppDisabled
                // A missing blob that the response names again is dropped here, so it is requested
                // at most once, through getBlobRequired, and only if its new value is non-empty.
                missingBlobPreference.removeAll { missing ->
                    appPreferencesResult.content.preferences.any { it.name == missing.name }
                }
                // Starts from the stored timestamp; it is replaced only when the response carries
                // preferences and a lastModified.
                var lastModified: String = PreferencesController.getSettingsLastModified()
                // With no new preferences and nothing missing, control goes straight to
                // preferencesDownloaded using the stored timestamp.
                if (appPreferencesResult.content.preferences.isNotEmpty() ||
                    missingBlobPreference.isNotEmpty()) {
                        buildSettings(appPreferencesResult)
                        if (appPreferencesResult.content.preferences.isNotEmpty() && appPreferencesResult.content.lastModified != null)
                            lastModified = appPreferencesResult.content.lastModified!!
                        // The same name check as getBlobRequired, so a list is built here only
                        // when it will hold at least one blob or missing entry.
                        if (containsBlobRequired(appPreferencesResult.content.preferences) ||
                            missingBlobPreference.isNotEmpty()) {
                            val blobPreferenceList =
                                getBlobRequired(appPreferencesResult.content.preferences).toMutableList()
                            blobPreferenceList.addAll(missingBlobPreference)
                            sendGetBlobPreferences(blobPreferenceList, lastModified)
                            ServiceController.sendUIStateRequest()
                            // Returning here leaves preferencesDownloaded to the GetBlobPreference
                            // handler, which calls it once every blob in the batch has succeeded.
                            return
                        }
                }
                preferencesDownloaded(lastModified)
            }
            // Retries after 5 seconds through sendGetAppPreferences, which clears cached state and
            // posts EVENT_INITIALISE before asking again.
            Tasks.State.FAILED, Tasks.State.TIMEOUT -> {
                Timer.schedule(5000L) { sendGetAppPreferences() }
                ServiceController.sendUIStateRequest()
            }
            else -> { }
        }
    }

    /**
     * Stops at the first required name that has a non-empty string value.
     */
    private fun containsBlobRequired(preferenceList: List<Preference>): Boolean {
        preferenceList.forEach { pref ->
            if (pref.name in requiredBlobPreferences && (pref.value as String?).isNullOrEmpty().not()) return true
        }
        return false
    }

    private fun buildCountryCodes() {
        // The maps and list are concurrent ones written from this background thread, as clear() or
        // another build may reach them meanwhile. countryCodesReady is set only after every
        // country has been added.
        CoroutineScope(Dispatchers.IO).launch {
            Locale.getISOCountries().forEach { isoCountry ->
                val countryId =
                    Locale("", isoCountry).getDisplayCountry(Locale.ENGLISH)
                        .uppercase(Locale.ENGLISH)
                        .replace("ST.", "SAINT")
                        .replace("&", "AND")
                // Names that getCountryCode can't resolve are skipped and appear in none of the
                // tables.
                val code = getCountryCode(countryId) ?: return@forEach
                // The dial code is kept as text; for a region the phone number library does not
                // know, getCountryCodeForRegion returns 0, which is stored as "0".
                val callingCode = "${PhoneNumberUtil.getInstance().getCountryCodeForRegion(code)}"
                countryCodeToCountryID[code] = countryId
                // The display name uses the device's default locale, while the country ID is
                // always built from the English name.
                countryCodeToDisplayCountry[code] = Locale("", code).displayCountry
                countryCodeToDialCode[code] = callingCode
                countryIDToCountryCode[countryId] = code
                countryIdToDialCode[countryId] = callingCode
                applicableCountryCodesList.add(code)
            }
            countryCodesReady = true
            EVENT_COUNTRY_CODES_READY()
        }
    }

    /**
     * The order matters: fresh theme colours read the new settings, the settings and timestamp are
     * saved, the loaded flag and event go out, and then country tables, images, location country
     * and the card SDK are set up before a final UI state request.
     */
    private fun preferencesDownloaded(lastModified: String) {
        themeColours = ThemeColours()
        PreferencesController.setSettingsLastModified(lastModified)
        PreferencesController.setSettings(settings)
        PreferencesController.setCentreMarkerIconTaxi(isCentreMarkerIconTaxi)
        ServiceController.preferencesLoaded = true
        EVENT_PREFERENCES_DOWNLOADED()
        buildCountryCodes()
        ImageController.createStartupLogoBitmap()
        ImageController.decodeVehicleMarkerIconZip()
        ImageController.downloadExternalLinkImages()
        // Skipped when the default location is 0,0, which is what defaultLocation returns when
        // none is configured.
        if (GeoUtility.isNullIsland(defaultLocation).not())
            LocationController.calculateCountryCode(
                GeoUtility.toLocation(defaultLocation))

        // Only MyPOS, PayPal and Stripe need SDK setup here; every other provider needs nothing.
        when (creditCardProvider) {
            CreditCardProvider.MyPOS -> { initMyPos() }
            CreditCardProvider.PayPal -> { MagnesSDK.getInstance().setUp(MagnesSettings.Builder(ApplicationInstance.context).build()) }
            CreditCardProvider.Stripe -> { initStripe() }
            else -> { }
        }
        ServiceController.sendUIStateRequest()
    }

    private fun initStripe() {
        PaymentConfiguration.init(
            ApplicationInstance.context,
            settings.stripePublishableKey,
            settings.stripeAccountId)
    }

    private fun initMyPos() {
        MyPos.getInstance().apply {
            // Sandbox mode is used only when an environment is present and marked as sandbox; a
            // null environment means live.
            init(settings.paymentDetails.configurationPack, settings.paymentDetails.currency, settings.paymentDetails.environment?.isSandbox == true)
            setLanguage(Locale.getDefault().language)
        }
    }

    /**
     * Any old file with this name is deleted first, then the stream is copied into the blob
     * folder; both streams are closed by use, including on failure.
     */
    fun setBlobFile(name: String, inputStream: InputStream) {
        val file = File(getBlobPrefsDirectory(), name)
        if (file.exists()) file.delete()
        file.outputStream().use { output -> inputStream.buffered().use { input -> input.copyTo(output) } }
    }

    /**
     * A null blob, null name or unreadable file all end in the catch and give null; the text
     * returned has a newline after every line.
     */
    private fun getBlobString(blob: BlobPreference?) =
        try {
            val file = File(getBlobPrefsDirectory(), blob!!.name!!)
            file.inputStream().use { convertStreamToString(it) }
        } catch (e: Exception) {
         null
    }

    /**
     * Same failure rule as getBlobString: any exception gives null instead of bytes.
     */
    private fun getBlobByteArray(blob: BlobPreference?) =
        try {
            val file = File(getBlobPrefsDirectory(), blob!!.name!!)
            file.inputStream().use { input -> convertStreamToByteArray(input, file) }
        } catch (e: Exception) {
            null
        }

    /**
     * The BLOB folder under the app's files directory is created on first use and reused after
     * that.
     */
    private fun getBlobPrefsDirectory() =
        File(ApplicationInstance.context.filesDir, "BLOB")
            .apply { if (!isDirectory) mkdirs() }

    /**
     * The batch is stored and completed is emptied before any request is sent, so the handler
     * matches successes only against this batch and not an earlier one.
     */
    private fun sendGetBlobPreferences(preferenceList: List<BlobPreference>, lastModified: String) {
        preferences = preferenceList
        completed.clear()
        preferenceList.forEach { GetBlobPreference.perform(it, (lastModified)) }
    }

    /**
     * Used only when no stored settings exist. It parses the bundled JSON as an AppPreferences
     * response, applies its settings, copies bundled blobs and saves its lastModified; any
     * exception stops the rest silently, keeping whatever was already applied.
     */
    private fun preLoadedSettings() {
        try {
            javaClass.classLoader!!.getResourceAsStream("preload_app_preferences.json")!!
                .use { input ->
                    val appPreferencesResult =
                        Gson().fromJson(convertStreamToString(input), AppPreferences::class.java).payload
                    ServiceController.appDisabled = appPreferencesResult.isAppDisabled
                    buildSettings(appPreferencesResult)
                    if (containsBlobRequired(appPreferencesResult.content.preferences)) {
                        getBlobPreferencesFromFile(getBlobRequired(appPreferencesResult.content.preferences))
                    }
                    PreferencesController.setSettingsLastModified(appPreferencesResult.content.lastModified!!)
                }
        } catch (e: Exception) {}
    }

    /**
     * Each line gets a trailing newline, so "a\r\nb" becomes "a\nb\n".
     */
    private fun convertStreamToString(input: InputStream): String {
        return BufferedReader(InputStreamReader(input)).useLines { lines ->
            lines.joinToString(separator = "") { "$it\n" }
        }
    }

    /**
     * The array is sized to the file's length and filled with a single read call.
     */
    private fun convertStreamToByteArray(fin: FileInputStream, file: File): ByteArray {
        val bytes = ByteArray(file.length().toInt())
        fin.read(bytes, 0, bytes.size)
        return bytes
    }

    /**
     * Starts a full refresh: clears the token and cached state, posts EVENT_INITIALISE, requests
     * preferences with the stored timestamp, starts auto login and asks for a UI state 5 seconds
     * later.
     */
    fun sendGetAppPreferences() {
        Tasks.clearToken()
        clear()
        EVENT_INITIALISE()
        AppPreferences.perform(PreferencesController.getSettingsLastModified())
        ProfileController.sendAutoLoginRequest()
        Timer.schedule(5000L) { ServiceController.sendUIStateRequest() }
    }

    /**
     * Each non-null preference is matched to the Settings field whose SerializedName equals its
     * name, converted by type and written through the Kotlin setter of the same name. Unknown
     * names are skipped, and one failing preference is recorded without stopping the others.
     */
    private fun buildSettings(result: AppPreferencesResult) {
        result.content.preferences.filter { it.value != null }.forEach { pref ->
            try {
                val sdf = Settings::class.java.declaredFields.firstOrNull {
                    it.getAnnotation(SerializedName::class.java)?.value == pref.name
                } ?: return@forEach
                val value = when (pref.type) {
                    // A List value is a JSON array string parsed into an untyped ArrayList.
                    ValueType.List -> gson.fromJson(pref.value as String, ArrayList::class.java)
                    // Any Number becomes an Int, so 3.0 becomes 3.
                    ValueType.Int -> (pref.value as Number).toInt()
                    // A blob is stored as a BlobPreference with its name, value and the current
                    // time as signature; the content itself is fetched later.
                    ValueType.Blob -> BlobPreference().apply {
                        name = pref.name
                        this.value = pref.value as String
                        signature = System.currentTimeMillis()
                    }
                    ValueType.Colour -> FormatUtility.getIntFromHexValue(pref.value as String)
                    // These types are passed through as already parsed.
                    ValueType.String, ValueType.Boolean, ValueType.Float -> pref.value
                    else -> gson.fromJson(pref.value as String, sdf.genericType)
                }
                Settings::class.declaredMemberProperties
                    .filterIsInstance<KMutableProperty<*>>()
                    .firstOrNull { it.name == sdf.name }
                    ?.setter?.call(settings, value)
            } catch (e: Exception) {
                CrashlyticsController.recordException(e)
            }
        }
    }

    // When isFixed is false, the estimated price decimal places are applied.
    fun getCurrencyFormattedString(currencyType: String?, value: Double, isFixed: Boolean=true): String {
        // A null or empty currency gives "". An unknown code makes Currency.getInstance throw; the
        // error is recorded and "" is returned. For example, "GBP", 12.6, not fixed with 0
        // estimate places gives "£13" under a UK default locale.
        try {
            if (currencyType.isNullOrEmpty().not()) {
                val numberFormat = NumberFormat.getCurrencyInstance()
                numberFormat.currency = Currency.getInstance(currencyType)
                if (isFixed.not()) {
                    // A negative configured place count is treated as 0.
                    val decimalPlaces = estimatedPriceDecimalPlaces.coerceAtLeast(0)
                    numberFormat.maximumFractionDigits = decimalPlaces
                    numberFormat.minimumFractionDigits = decimalPlaces
                }
                return numberFormat.format(value)
            }
        } catch (e: Exception) {
            CrashlyticsController.recordException(e)
        }
        return ""
    }

    /**
     * Formats a range with the currency symbol shown once, on the side the locale's pattern puts
     * it. In a UK locale with 2 places, (10.0, 12.0) gives "£10.00 - 12.00"; in a locale whose
     * pattern ends with the symbol the number-only format goes first.
     */
    private fun getCurrencyFormattedString(currencyType: String?, value: Pair<Double, Double>): String {
        try {
            if (currencyType.isNullOrEmpty().not()) {
                val decimalPlaces = estimatedPriceDecimalPlaces.coerceAtLeast(0)
                val decimalFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
                val currency = Currency.getInstance(currencyType)
                decimalFormat.currency = currency
                decimalFormat.maximumFractionDigits = decimalPlaces
                decimalFormat.minimumFractionDigits = decimalPlaces
                val pattern = decimalFormat.toPattern()
                val addCurrencyToFirstFormat = pattern.indexOf("\u00A4") == 0
                val patternWithoutCurrency = pattern.replace("\u00A4", "")
                // Removing the sign leaves the spacing that surrounded it, which trim removes
                // before the number-only pattern is built.
                val numberPattern = patternWithoutCurrency.trim { it <= ' ' }
                val firstFormat = DecimalFormat(pattern)
                firstFormat.currency = currency
                firstFormat.maximumFractionDigits = decimalPlaces
                firstFormat.minimumFractionDigits = decimalPlaces
                val secondFormat = DecimalFormat(numberPattern)
                secondFormat.maximumFractionDigits = decimalPlaces
                secondFormat.minimumFractionDigits = decimalPlaces
                // Ends that look the same once rounded, such as 10.001 and 10.004 at 2 places, are
                // shown as one price, not a range.
                return  if (firstFormat.format(value.first) == firstFormat.format(value.second)) {
                    firstFormat.format(value.first)
                } else {
                    if (addCurrencyToFirstFormat) {
                        "%s - %s".format(firstFormat.format(value.first), secondFormat.format(value.second))
                    } else {
                        "%s - %s".format(secondFormat.format(value.first), firstFormat.format(value.second))
                    }
                }
            }
        } catch (e: Exception) {
            CrashlyticsController.recordException(e)
        }
        return ""
    }

    /**
     * These lookups return null until buildCountryCodes has filled the tables, and again after
     * clear.
     */
    fun getCountryDisplayName(code: String): String? {
        return countryCodeToDisplayCountry[code]
    }

    fun getDialCode(code: String): String? {
        return countryCodeToDialCode[code]
    }

    fun getCountryCodeById(id: String): String? {
        return countryIDToCountryCode[id]
    }

    /**
     * Returns null for a null or unknown ID; a missing display name or dial code becomes an empty
     * string.
     */
    fun getCountryEntry(countryId: String?): CountryEntry? {
        if (null == countryId) return null
        val countryCode = getCountryCodeById(countryId) ?: return null

        return CountryEntry(
            getCountryResId(countryCode),
            countryCode,
            getCountryDisplayName(countryCode) ?: "",
            countryId,
            getDialCode(countryCode) ?: "")
    }

    fun getDialCodeFromCountryID(id: String): String? {
        return countryIdToDialCode[id]
    }

    fun useJudoCheckCard(): Boolean {
        return settings.judoUseCheckCard
    }

    /**
     * Keeps, in settings order, each configured entry that matches a field type; unknown entries
     * are skipped and repeated entries are kept.
     */
    fun getCustomCreditCardOptionalFields(): List<CreditCardFields> {
        val allowedFields = mutableListOf<CreditCardFields>()
        settings.customCreditCardOptionalFields.forEach { field ->
            CreditCardFields.values().firstOrNull { field == it.type }?.let { f ->
                allowedFields += f
            }
        }
        return allowedFields
    }

    /**
     * Built the same way as the optional fields: configured entries that match no card type are
     * dropped.
     */
    val validCreditCardTypes: List<CreditCardTypes>
        get() {
            val validCardTypes = mutableListOf<CreditCardTypes>()
            settings.customCreditCardTypes.forEach { card ->
                CreditCardTypes.values().firstOrNull { card == it.type }?.let { c ->
                    validCardTypes += c
                }
            }
            return validCardTypes
        }

    /**
     * Returns the original price first and the price to use second. Ranges are used only for
     * non-fixed prices when usePriceRange is on; a fixed 12.0 in "GBP" gives a single formatted
     * price for each part.
     */
    fun getQuotes(isFixed: Boolean, currencyType: String?, displayPrice: DisplayPrice): Pair<String, String> {
        val usePriceRange = isFixed.not() && shouldShowPriceTypeLabel().not()
        val quote = displayPrice.originalPrice
        val quoteLower = displayPrice.originalPriceLower
        val quoteUpper = displayPrice.originalPriceUpper
        val finalQuote = when {
            // Without a range, a null original price gives "" for the first part.
            usePriceRange.not() && quote != null ->
                SettingsController.getCurrencyFormattedString(currencyType, quote, isFixed)
            usePriceRange && quoteLower != null && quoteUpper != null ->
                SettingsController.getCurrencyFormattedString(
                    currencyType, Pair(quoteLower, quoteUpper))
            else -> ""
        }
        val quoteToUse = when {
            // Without a range the current price is always formatted; with one, either missing
            // bound gives "".
            usePriceRange.not() -> SettingsController.getCurrencyFormattedString(
                currencyType, displayPrice.price, isFixed)
            else -> {
                val priceLower = displayPrice.priceLower
                val priceUpper = displayPrice.priceUpper
                if (priceLower != null && priceUpper != null) {
                    SettingsController.getCurrencyFormattedString(
                        currencyType, Pair(priceLower, priceUpper))
                } else ""
            }
        }
        return Pair(finalQuote, quoteToUse)
    }

    /**
     * The price-type label and price ranges are opposites: the label shows exactly when ranges are
     * off.
     */
    fun shouldShowPriceTypeLabel(): Boolean = settings.usePriceRange.not()

    /**
     * Resets the blob batch, cached map styles, country tables and ready flag; settings and
     * themeColours stay as they are.
     */
    fun clear() {
        preferences = null
        completed.clear()
        mapStyle = null
        mapStyleNight = null
        countryCodeToDisplayCountry.clear()
        countryCodeToDialCode.clear()
        countryCodeToCountryID.clear()
        countryIDToCountryCode.clear()
        applicableCountryCodesList.clear()
        countryIdToDialCode.clear()
        countryCodesReady = false
    }

    /**
     * The first call only records the mode; a call with the mode unchanged does nothing; a real
     * change records it and swaps in fresh ThemeColours, so every lazily cached colour is
     * recomputed on its next read.
     */
    fun onUiModeChanged() {
        if (uiMode == UiMode.UNDEFINED) {
            uiMode = if (isNightMode) UiMode.NIGHT else UiMode.DAY
            return
        } else if ((isNightMode && uiMode == UiMode.NIGHT) || (isDayMode() && uiMode == UiMode.DAY)) {
            return
        }
        uiMode = if (isNightMode) UiMode.NIGHT else UiMode.DAY
        themeColours = ThemeColours()
    }

    /**
     * True only when the masked night bits equal UI_MODE_NIGHT_YES; "not night" and "undefined"
     * both count as day.
     */
    val isNightMode
        get() = (ApplicationInstance.context.resources.configuration.uiMode and
            UI_MODE_NIGHT_MASK) == UI_MODE_NIGHT_YES

    private fun isDayMode() = isNightMode.not()
}
