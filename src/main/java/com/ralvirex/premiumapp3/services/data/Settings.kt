/*
 * Holds every server setting as a mutable field with an initial value, grouped by type: file
 * blobs, lists, numbers, flags, texts, then nested objects. Non-null fields start with a usable
 * value, mostly zero, false, empty or a fresh object, so a setting never filled in reads as off or
 * blank. Nullable fields stay null instead, so code reading them must handle null as well as an
 * empty value. The class has no logic of its own.
 */
package com.ralvirex.premiumapp3.services.data

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.feeddata.ExternalLink

/**
 * The app's server settings. Each field's SerializedName is the preference name the server sends;
 * SettingsController.buildSettings fills the fields by reflection and PreferencesController stores
 * the whole object as JSON.
 */
class Settings {
    /**
     * Blob settings stay null until filled in, unlike the number and flag settings, which always
     * hold a value.
     */
    @SerializedName("StartupLogo") var startupLogo: BlobPreference? = null
    /**
     * The property name and the SerializedName differ; only the SerializedName string is matched
     * to the preference name, so renaming the property is harmless but changing the string breaks
     * the match.
     */
    @SerializedName("VehicleMarkerIconUrl") var vehicleMarkerIconZip: BlobPreference? = null
    @SerializedName("MapStyle") var mapStyle: BlobPreference? = null
    @SerializedName("MapStyleNight") var mapStyleNight: BlobPreference? = null

    @SerializedName("ExternalLinks") var externalLinks: List<ExternalLink>? = null
    /**
     * Starts as an empty list, so Kotlin callers can iterate without a null check.
     */
    @SerializedName("VehicleSpecifications") var vehicleSpecifications: List<VehicleSpecification> = emptyList()
    /**
     * Null when no default location was filled in.
     */
    @SerializedName("DefaultLocation") var defaultLocation: LatLng? = null

    @SerializedName("MaxDaysForPreBooking") var maxDaysForPreBooking: Int = 0
    /**
     * Bit mask read by BookingModes.isIn: 1 ASAP_ANY, 2 ASAP_SPECIFIC, 4 PRE_BOOKING; for example
     * 5 enables ASAP_ANY and PRE_BOOKING, and the default 0 enables none.
     */
    @SerializedName("BookingMode") var bookingMode: Int = 0
    @SerializedName("MaxDirectETABeforeAverage") var maxDirectETABeforeAverage: Int = 0
    @SerializedName("MaxDistanceBeforeAverage") var maxDistanceBeforeAverage: Int = 0
    @SerializedName("NumberOfVehiclesOnMap") var numberOfVehiclesOnMap: Int = 0
    @SerializedName("BookingConfirmationTimeout") var bookingConfirmationTimeout: Int = 0
    @SerializedName("IgoMaxDirectETABeforeAverage") var igoMaxDirectETABeforeAverage: Int = 0
    @SerializedName("IgoMaxDistanceBeforeAverage") var igoMaxDistanceBeforeAverage: Int = 0
    /**
     * Both profile image limits start at 0.
     */
    @SerializedName("UserProfileImageHeight") var userProfileImageHeight: Int = 0
    @SerializedName("UserProfileImageWidth") var userProfileImageWidth: Int = 0
    @SerializedName("CaptchaMethod") var captchaMethod: Int = 0
    /**
     * One of the few numbers with a nonzero default, like the refresh rate and button time below.
     */
    @SerializedName("EstimatedPriceDecimalPlaces") var estimatedPriceDecimalPlaces: Int = 2
    @SerializedName("NotificationIcon") var notificationIcon: Int = 0
    @SerializedName("VehicleTrackingRefreshRate") var vehicleTrackingRefreshRate: Int = 10
    @SerializedName("SendValidationCodeBtnDisabledTime") var sendValidationCodeBtnDisabledTime: Int = 30

    @SerializedName("MaxDaysForPreBookingEnabled") var maxDaysForPreBookingEnabled: Boolean = false
    @SerializedName("EnableFacebookLogin") var enableFacebookLogin: Boolean = false
    @SerializedName("EnableAppleLogin") var enableAppleLogin: Boolean = false
    @SerializedName("EnableGoogleLogin") var enableGoogleLogin: Boolean = false
    @SerializedName("EnablePhoneLogin") var enablePhoneLogin: Boolean = false
    @SerializedName("IsOpayoPi") var isOpayoPi: Boolean = false
    @SerializedName("TippingEnabled") var tippingEnabled: Boolean = false
    @SerializedName("ShowBookingConfirmationOnAsapBookings") var showBookingConfirmationOnAsapBookings: Boolean = false
    @SerializedName("AllowAddressEdit") var allowAddressEdit: Boolean = false
    @SerializedName("CanAddVias") var canAddVias: Boolean = false
    @SerializedName("NationalApp") var nationalApp: Boolean = false
    @SerializedName("SupportUserAccountDeletion") var supportUserAccountDeletion: Boolean = false
    @SerializedName("PaymentSandbox") var paymentSandbox: Boolean = false
    @SerializedName("LoyaltyEnabled") var loyaltyEnabled: Boolean = false
    @SerializedName("AllowLoyaltyBelowQuote") var allowLoyaltyBelowQuote: Boolean = false
    @SerializedName("IndependentLoyalty") var independentLoyalty: Boolean = false
    @SerializedName("DriverOnboardingEnabled") var driverOnboardingEnabled: Boolean = false
    @SerializedName("PromotionEnabled") var promotionEnabled: Boolean = false
    @SerializedName("RatingEnabled") var ratingEnabled: Boolean = false
    @SerializedName("EnableInAppRating") var enableInAppRating: Boolean = false
    @SerializedName("AlwaysEnableAccounts") var alwaysEnableAccounts: Boolean = false
    @SerializedName("ForceConfirmPickupAddress") var forceConfirmPickupAddress: Boolean = false
    @SerializedName("JudoUseCheckCard") var judoUseCheckCard: Boolean = false
    @SerializedName("UsePriceRange") var usePriceRange: Boolean = false

    /**
     * From here through isStartupLogoImageEnabled the texts are non-null and start empty (or
     * "false"), so an unset value is tested with isEmpty rather than null.
     */
    @SerializedName("DefaultCurrency") var defaultCurrency: String = ""
    @SerializedName("PayPalCancelUrl") var payPalCancelUrl: String = ""
    @SerializedName("PayPalReturnUrl") var payPalReturnUrl: String = ""
    @SerializedName("AppleRedirectUri") var appleRedirectUri: String = ""
    @SerializedName("AppleServerClientId") var appleServerClientId: String = ""
    @SerializedName("GoogleServerClientId") var googleServerClientId: String = ""
    @SerializedName("StripePublishableKey") var stripePublishableKey: String = ""
    /**
     * Colours are kept as raw text here; no parsing happens in this class.
     */
    @SerializedName("PrimaryColour") var primaryColourString: String = ""
    @SerializedName("SecondaryColour") var secondaryColourString: String = ""
    @SerializedName("TertiaryColour") var tertiaryColourString: String = ""
    @SerializedName("PickupColour") var pickupColourString: String = ""
    @SerializedName("DropoffColour") var dropoffColourString: String = ""
    @SerializedName("LoyaltyColour") var loyaltyColourString: String = ""
    @SerializedName("LoyaltyColour1") var loyaltyColour1String: String = ""
    @SerializedName("LoyaltyColour2") var loyaltyColour2String: String = ""
    @SerializedName("LoyaltyColour3") var loyaltyColour3String: String = ""
    @SerializedName("AccentColour") var accentColourString: String = ""
    @SerializedName("SecondaryImpactInnerColour") var secondaryImpactInnerColourString: String = ""
    @SerializedName("PrimaryBackgroundForWhiteText") var primaryBackgroundForWhiteTextString: String = ""
    /**
     * These two flags are text, not Boolean, and start as the string "false", so a reader has to
     * compare or parse the text.
     */
    @SerializedName("IsDrawerBackgroundImageEnabled") var isDrawerBackgroundImageEnabled: String = "false"
    @SerializedName("IsStartupLogoImageEnabled") var isStartupLogoImageEnabled: String = "false"

    /**
     * From here on the texts are nullable and start null; an empty string is a separate value, so
     * checks such as isNullOrBlank cover both.
     */
    @SerializedName("AgentCountryCode") var agentCountryCode: String? = null
    @SerializedName("DeferredWarningText") var deferredWarningText: String? = null
    @SerializedName("EstimatedPriceInfo") var estimatedPriceInfo: String? = null
    @SerializedName("FixedPriceInfo") var fixedPriceInfo: String? = null
    @SerializedName("Email") var email: String? = null
    @SerializedName("AppTitle") var appTitle: String? = null
    @SerializedName("AppTagLine") var appTagLine: String? = null
    @SerializedName("HCaptchaSiteKey") var hCaptchaSiteKey: String? = null
    @SerializedName("HCaptchaSize") var hCaptchaSize: String? = null
    @SerializedName("PrivacyURL") var privacyURL: String? = null
    @SerializedName("TermsURL") var termsURL: String? = null
    @SerializedName("Website") var website: String? = null
    @SerializedName("Facebook") var facebook: String? = null
    @SerializedName("Twitter") var twitter: String? = null
    @SerializedName("Telephone") var telephone: String? = null
    /**
     * Kept as free text; nothing here ties it to the CreditCardProvider enum.
     */
    @SerializedName("CreditCardProvider") var creditCardProvider: String? = null
    @SerializedName("TippingValues") var tippingValues: String? = null
    @SerializedName("TippingOptionPreset") var tippingOptionPreset: String? = null
    @SerializedName("PayInTaxiDescription") var payInTaxiDescription: String? = null
    @SerializedName("CreditCardDisclaimer") var creditCardDisclaimer: String? = null
    @SerializedName("BookingPointDeliveryUrl") var bookingPointDeliveryUrl: String? = null
    @SerializedName("CreditCardSecurityCheck") var creditCardSecurityCheck: String? = null
    @SerializedName("CreditCardCurrency") var creditCardCurrency: String? = null
    @SerializedName("JudoId") var judoId: String? = null
    @SerializedName("BusinessAddress") var businessAddress: String? = null
    @SerializedName("BadgeIdLabel") var badgeIdLabel: String? = null
    @SerializedName("DrawerBackgroundImage") var drawerBackgroundImage: String? = null
    @SerializedName("DriverOnboardingURL") var driverOnboardingURL: String? = null
    @SerializedName("DriverOnboardingText") var driverOnboardingText: String? = null
    @SerializedName("LoyaltyImpactColour") var loyaltyImpactColourString: String? = null
    @SerializedName("StripeAccountId") var stripeAccountId: String? = null

    /**
     * Star-projected, so elements come back untyped and must be cast by the reader.
     */
    @SerializedName("NationalAppCitiesList") var nationalAppCitiesList: List<*>? = null
    /**
     * Elements are only typed as Number, so readers convert them with toInt or similar.
     */
    @SerializedName("ShowBookingQuotes") var showBookingQuotes: List<Number> = emptyList()
    /**
     * Entries are expected to match CreditCardFields.type names such as "Postcode"; the same
     * applies to the next list with CreditCardTypes.type.
     */
    @SerializedName("CustomCreditCardOptionalFields") var customCreditCardOptionalFields: List<String> = emptyList()
    @SerializedName("CustomCreditCardTypes") var customCreditCardTypes: List<String> = emptyList()

    /**
     * Five separate fields rather than a list; each starts as a RatingOption with value 0 and null
     * text.
     */
    @SerializedName("RatingOption1") var ratingOption1: RatingOption = RatingOption()
    @SerializedName("RatingOption2") var ratingOption2: RatingOption = RatingOption()
    @SerializedName("RatingOption3") var ratingOption3: RatingOption = RatingOption()
    @SerializedName("RatingOption4") var ratingOption4: RatingOption = RatingOption()
    @SerializedName("RatingOption5") var ratingOption5: RatingOption = RatingOption()

    /**
     * Starts as a fresh PaymentDetails whose environment is null, so reading isSandbox needs a
     * null check; paymentSandbox above is a separate flag.
     */
    @SerializedName("PaymentDetails") var paymentDetails: PaymentDetails = PaymentDetails()
}
