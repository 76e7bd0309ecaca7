/*
 * Builds the full HTTPS endpoint URLs the app calls and exposes them as string properties of one
 * singleton. Four private builders each join a fixed host and path prefix to an api name: the
 * booking service under TARGET_PATH, a proxy variant that adds fixed account and tenant segments,
 * the PayPal prefix, and a separate gateway host. Most endpoints are vals computed once when
 * AppGlobals is first accessed. The three external payment URLs are getters that check
 * SettingsController on every read, so a sandbox switch applies on the next access.
 */
package com.ralvirex.premiumapp3

import android.net.Uri
import com.ralvirex.premiumapp3.services.SettingsController

@Suppress("ConstPropertyName")
object AppGlobals {
  
  /**
   * Passed to appendPath by the booking-service builders, so it is always encoded as a single path
   * segment directly after the host.
   */
  const val TARGET_PATH = "TaxiProApi.svc"
  const val HTTP_CDN_DRIVER_API = "GetDriverImageForBooking"
  const val PAYPAL_PATH = "api/paypal"
  
  private fun getUri(api: String): String {
    return Uri.Builder()
      .scheme("https")
      .encodedAuthority("booking.ridehub.example")
      .appendPath(TARGET_PATH)
      .appendEncodedPath(api)
      .build().toString()
  }
  
  // Proxy endpoints carry the target account and tenant id after the api name
  private fun getProxyUri(api: String): String {
    return Uri.Builder()
      .scheme("https")
      .encodedAuthority("booking.ridehub.example")
      .appendPath(TARGET_PATH)
      .appendPath(api)
      .appendPath("ExampleTaxisPremiumAppV3_0001_1")
      .appendPath("10001")
      .build().toString()
  }
  
  private fun getPayPalUri(api: String): String {
    return Uri.Builder()
      .scheme("https")
      .encodedAuthority("booking.ridehub.example")
      .appendEncodedPath(PAYPAL_PATH)
      .appendPath(api)
      .build().toString()
  }

  private fun getNewUri(api: String): String {
    return Uri.Builder()
      .scheme("https")
      .encodedAuthority("gateway.ridehub.example")
      .appendEncodedPath(api)
      .build().toString()
  }
  
  /**
   * These vals are computed in declaration order when the object is initialised and then keep the
   * same string.
   */
  val addressByQuery = getUri("AppGetAddressesByQuery")
  val registerNotifications = getUri("RegisterDeviceForNotifications")
  val unregisterNotifications = getUri("UnRegisterDeviceForNotifications")
  val rateJourney = getUri("RateJourney")
  val deletePaymentMethod = getUri("AppDeletePaymentMethod")
  val setDefaultPaymentMethod = getUri("SetAppDefaultPaymentMethod")
  val appEventsForUser = getUri("GetAppEventsForUser")
  val appBookingListForUser = getUri("GetAppBookingListForUser")
  val register = getUri("v2/Register")
  val registerOTP = getUri("OTPRegister")
  val legacyLogin = getUri("Login")
  val login = getUri("v2/Login")
  val applicationPreferences = getUri("GetAppPreferences")
  val bookingCancellation = getUri("AppCancelBooking")
  val SubmitPayAtEndPayment = getUri("SubmitPayAtEndPaymentRequest")
  val searchBestOffer = getUri("SearchBestOfferPapp5")
  val confirmOffer = getUri("AppConfirmOffer")
  val bookingById = getUri("GetAppBookingById")
  val carLocation = getUri("GetCarLocation")
  val carDetails = getUri("GetCarDetails")
  val vehicleMarkers = getUri("GetVehicleMarkers")
  val getMyWallet = getUri("GetMyWallet")
  val travelPrograms = getUri("GetTravelPrograms")
  val appRecentsForLocation = getUri("GetAppRecentsForLocation")
  val recentAddresses = getUri("GetAppRecents")
  val saveJudoPayCreditCardUsingToken = getUri("SaveJudoPayCreditCardUsingToken")
  val saveMyPosCreditCardUsingToken = getUri("SaveMyPosCreditCardUsingToken")
  val favouriteAddresses = getUri("GetMapMarkers")
  val deleteFavourite = getUri("DeleteFavourite")
  val saveFavourite = getUri("SaveFavourite")
  val saveProfile = getUri("SaveProfile")
  val saveCreditCard = getUri("CreateCreditCardWithThreeDSecure")
  val saveOpayoCreditCard = getUri("SagePayCreateCreditCardFromIdentifier")
  val createOpayoSessionKey = getUri("SagePayCreateSessionKey")
  val createJudoSessionKey = getUri("JudoPayCreateSessionKey")
  val flightsByAirportAndAirline = getUri("GetFlightsByAirportAndAirline")
  val flightAirlines = getUri("GetAirlines")
  val bookingRelease = getUri("ReleaseBooking")
  val passwordValidationRegex = getUri("GetPasswordValidationRegex")
  val bookingRoute = getUri("GetBookingRoute")
  val validateTravelProgramQA = getUri("ValidateTravelProgramQA")
  val transactionStatus = getUri("GetTransactionStatus")
  val deleteProfile = getUri("MyProfile/Delete")
  
  /**
   * These use the proxy builder, so each URL ends with the two fixed segments after the api name.
   */
  val routing = getProxyUri("Route")
  val snapToRoad = getProxyUri("SnapToRoads")
  val geocode = getProxyUri("Geocode")
  val autocomplete = getProxyUri("Autocomplete")
  val addressDetail = getProxyUri("AddressDetail")

  val passengerImage = getNewUri("passengerprofile/image")
  val loyaltyCardTransactionsFromDate = getUri("GetLoyaltyCardTransactionsFromDate")
  val validateNonPurseBookingAccount = getUri("ValidateNonPurseBookingAccount")
  val saveNonPurseBookingAccount = getUri("SaveNonPurseBookingAccount")
  val capVehicleSpecifications = getUri("GetAppVehicleSpecifications")
  val GetBookingVendor = getUri("GetBookingVendor")
  val getMyProfile = getUri("GetMyProfile")
  val getPassengerCreditCard = getUri("GetPassengerCreditCard")
  val updatePassengerCreditCard = getUri("UpdatePassengerCreditCardWithToken")
  /**
   * These four share the PayPal prefix on the booking host, not the external PayPal API addressed
   * by the getters below.
   */
  val GetPayPalOAuthToken = getPayPalUri("GetOAuthToken")
  val savePayPalCreditCardUsingToken = getPayPalUri("SaveCardToken")
  val savePayPalAccountUsingToken = getPayPalUri("SaveAccountToken")
  val checkPayPalOrderStatus = getPayPalUri("CheckOrderStatus")
  val oauthLogin = getUri("OAuthLogin")
  val updateOauth = getUri("UpdateOAuth")
  val updateOauthName = getUri("UpdateOAuthName")
  val sendForgotPasswordCodeEmail = getUri("SendForgotPasswordCodeEmail")
  val confirmForgotPasswordCodeEmail = getUri("ConfirmForgotPasswordCodeEmail")
  val confirmOTPCode = getUri("ConfirmOTPCode")
  val sendOTPCode = getUri("SendOTPCode")
  val updatePassword = getUri("UpdatePassword")
  val confirmEmailCanRegister = getUri("ConfirmEmail")
  val confirmTelephone = getUri("ConfirmTelephone")
  val verifyPhone = getUri("VerifyPhone")
  val stripeCreateSetupIntent = getUri("stripe/CreateSetupIntent")

  /**
   * A getter rather than a stored value: isPaymentSandbox() is called on each read, so the choice
   * between sandbox and live host always reflects the current setting; the two PayPal getters
   * follow the same pattern.
   */
  val opayoCreateCreditCardIdentifier: String
    get() = if (SettingsController.isPaymentSandbox()) "https://sandbox.opayo.eu.elavon.com/api/v1/card-identifiers" else "https://live.opayo.eu.elavon.com/api/v1/card-identifiers"

  val paypalSaveCreditCard: String
    get() = if (SettingsController.isPaymentSandbox()) "https://api-m.sandbox.paypal.com/v2/vault/payment-tokens" else "https://api-m.paypal.com/v2/vault/payment-tokens"
  
  /**
   * The URL ends with a slash, so any text appended to it starts a new path segment.
   */
  val paypalTakePayment: String
    get() = if (SettingsController.isPaymentSandbox()) "https://api-m.sandbox.paypal.com/v2/checkout/orders/" else "https://api-m.paypal.com/v2/checkout/orders/"

}
