/*
 * Holds the state of the booking being built (pickup, vias, destination, pickup date, payment
 * method, vehicle type, promotion and reward) in one singleton, and keeps a price quote for it up
 * to date. Setters and event-bus handlers all lead into searchOffers. When the booking is complete
 * and payable, searchOffers starts a vendor lookup. The GetBookingVendor reply then starts a
 * best-offer search, and the SearchBestOffer reply fills in the price and marks the quote GOOD.
 * Each outgoing request is kept in a field, and any reply whose request no longer matches it is
 * dropped, so only the latest request counts. Changes are announced with EVENT_BOOKING_UPDATE, and
 * confirming a booking runs a chain of checks before the place booking screen is shown.
 */
package com.ralvirex.premiumapp3.services

import android.os.Handler
import android.os.Looper
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_CONFIRMED
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_SET
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_UPDATE
import com.ralvirex.premiumapp3.events.EVENT_CHANGE_SHOWN_CAR_TYPE_MAIN_MAP
import com.ralvirex.premiumapp3.events.EVENT_CLEAR_BOOKING
import com.ralvirex.premiumapp3.events.EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS
import com.ralvirex.premiumapp3.events.EVENT_GET_PASSENGER_CREDIT_CARD_ERROR
import com.ralvirex.premiumapp3.events.EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_METHODS_UPDATED
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_MESSAGE_DIALOG
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_TOAST
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE
import com.ralvirex.premiumapp3.feed.GetBookingVendor
import com.ralvirex.premiumapp3.feed.GetPassengerCreditCard
import com.ralvirex.premiumapp3.feed.GetTravelPrograms
import com.ralvirex.premiumapp3.feed.SearchBestOffer
import com.ralvirex.premiumapp3.feed.ValidateTravelProgramQA
import com.ralvirex.premiumapp3.feed.cache.CheckGetBookingVendorCache
import com.ralvirex.premiumapp3.feed.cache.CheckGetGoogleRouteCache
import com.ralvirex.premiumapp3.feed.cache.CheckGetTravelProgramsCache
import com.ralvirex.premiumapp3.feed.cache.CheckSearchBestOfferCache
import com.ralvirex.premiumapp3.feeddata.AppAddress
import com.ralvirex.premiumapp3.feeddata.BookingContent
import com.ralvirex.premiumapp3.feeddata.DisplayPrice
import com.ralvirex.premiumapp3.feeddata.GetBookingVendorResult
import com.ralvirex.premiumapp3.feeddata.GetPaymentMethodsContent
import com.ralvirex.premiumapp3.feeddata.GetTravelProgramContent
import com.ralvirex.premiumapp3.feeddata.GetTravelProgramsResult
import com.ralvirex.premiumapp3.feeddata.PaymentMethod
import com.ralvirex.premiumapp3.feeddata.StageAddress
import com.ralvirex.premiumapp3.services.data.GetBookingVendorRequest
import com.ralvirex.premiumapp3.services.data.GetGoogleRouteRequest
import com.ralvirex.premiumapp3.services.data.GetTravelProgramsRequest
import com.ralvirex.premiumapp3.services.data.OfferError
import com.ralvirex.premiumapp3.services.data.SearchBestOfferRequest
import com.ralvirex.premiumapp3.services.wallets.WalletController
import com.ralvirex.premiumapp3.ui.dialogs.CustomMessageDialogFragment
import com.ralvirex.premiumapp3.ui.fragments.BookingFragment
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.ErrorUtility
import com.ralvirex.premiumapp3.utils.Tasks
import com.ralvirex.premiumapp3.utils.Timer
import com.ralvirex.premiumapp3.utils.isAsap
import com.ralvirex.premiumapp3.utils.toCalendar
import com.ralvirex.premiumapp3.utils.toFile
import com.ralvirex.premiumapp3.utils.toLocation
import com.ralvirex.zonedetect.ZoneDetect
import com.google.android.gms.maps.model.LatLng
import org.greenrobot.eventbus.Subscribe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Calendar
import java.util.TimeZone
import java.util.TimerTask

object BookingController : KoinComponent {
    /**
     * CALCULATING means a vendor lookup or offer search is outstanding, or the wallet has not
     * loaded. INVALID means the booking cannot be quoted. GOOD is set only by a successful
     * SearchBestOffer reply, and canBook requires it.
     */
    enum class QuoteState {
        CALCULATING,
        INVALID,
        GOOD
    }

    /**
     * Number of days used in showDialogs: the pay at end dialog reappears when the latest booking
     * is older than this, or when there is no latest booking.
     */
    private const val MAX_PAY_AT_END_BOOKING_DAYS = 14
    /**
     * Period in milliseconds after which searchOffers runs itself again.
     */
    private const val THIRTY_SECOND: Long = 30000
    /**
     * Distance in metres, used both as the largest acceptable GPS accuracy and as the largest gap
     * allowed between the pickup pin and the current location.
     */
    private const val ARE_YOU_SURE_RADIUS = 100
    /**
     * Delay in milliseconds before a failed route lookup is retried.
     */
    private const val ARRIVAL_TIME_DELAY: Long = 5000

    /**
     * Resolved through Koin the first time it is used, not when the object is created.
     */
    private val presentationController by inject<PresentationController>()

    /**
     * showDialogs posts through this handler, so the fragment checks and dialogs run on the main
     * thread whichever thread called it.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Loaded on first use, as it copies the time zone database to a file.
    private val zoneDetect: ZoneDetect by lazy { initZoneDetect() }

    /**
     * Null until the first searchOffers call, and set back to null by clear.
     */
    var quoteState: QuoteState? = null
    /**
     * An empty value means no CV2 has been entered yet, which makes confirmPickupAndDestination
     * ask for one when card security is required.
     */
    var cv2 = ""
    var driverNote: String? = null
    var promoCode: String? = null
    var useReward = false

    // Display state.
    private var vendorMessage: String? = null
    private var previousFailureMessage: String? = null
    /**
     * Changes only when a different failure message arrives, and a successful offer reply clears
     * it.
     */
    var displayFailureMessage: String? = null
    var isTravelProgramWarning = false

    // Quote details.
    var displayPrice: DisplayPrice? = null
    /**
     * First set from the vendor lookup, then replaced by the vendor id in the offer reply.
     * isRewardAllowed compares it with the fleet id.
     */
    var vendorId: String? = null
    var quoteCurrency: String? = null
    var isFixedPrice = false
    var isPayAtEnd = false
    var displayETA: Long? = null
    var averageETA: Long? = null
    var via1: AppAddress? = null
    var via2: AppAddress? = null
    /**
     * The chosen program. placeTravelProgramBooking sets it automatically when the account has
     * exactly one program with no questions and no balance.
     */
    var travelProgram: GetTravelProgramContent? = null
    /**
     * Every assignment, including one with the same value, fires the map event and starts a new
     * quote search.
     */
    var vehicleSpecification: Int = 0
        set(vehicleSpecificationId) {
            field = vehicleSpecificationId
            EVENT_CHANGE_SHOWN_CAR_TYPE_MAIN_MAP()
            searchOffers()
        }

    /**
     * Holds the pending route retry, so a new retry replaces the old one instead of stacking up.
     */
    private var checkArrivalTimeTask: TimerTask? = null
    /**
     * True after clear until isCleared reads it once.
     */
    private var cleared = true
    /**
     * Each request field holds the latest request of its kind still waiting for a reply. It is set
     * when the request is sent and nulled when the reply is accepted. isSame checks against it
     * both skip resending an identical request and drop replies to superseded ones.
     */
    private var getArriveByTimeRequest: GetGoogleRouteRequest? = null
    private var getBookingVendorRequest: GetBookingVendorRequest? = null
    private var getTravelProgramsRequest: GetTravelProgramsRequest? = null
    /**
     * Once set, keeps the ride on us dialog from being offered again until clear.
     */
    private var hasRewardPoppedUp = false
    /**
     * Not reset by clear; only the log out and initialise handlers reset it.
     */
    private var isPayAtEndDismissed = false
    /**
     * Set when an offer reply drops the reward. showDialogs reports it once and resets it.
     */
    private var rewardRemoved = false
    private val validateTravelProgramQATasks = ArrayList<Tasks.Deferred>()
    /**
     * Null means the programs have not been fetched or are being fetched again. An empty list
     * means they were fetched and there are none. searchOffers takes different branches for these
     * two cases.
     */
    private var travelPrograms: ArrayList<GetTravelProgramContent>? = null

    // Search offers.
    private var searchOffersTask: TimerTask? = null
    private var searchBestOfferRequest: SearchBestOfferRequest? = null

    private var airportAndAirlineTask: Tasks.Deferred? = null
    private var getAirlinesTask: Tasks.Deferred? = null

    var destination: AppAddress? = null
    /**
     * Null means no failure. It is set from an offer error, and the value 33 turns off cash in
     * allowCash and getPaymentMethod.
     */
    private var failureCode: Int? = null
    /**
     * Null means the duration is unknown. Address and date changes reset it, so
     * selectedJourneyDuration starts a fresh route lookup.
     */
    private var journeyDurationMins: Long? = null
    var vendorReason: String? = null
    private var _pickup: AppAddress? = null
    /**
     * Null means an ASAP pickup, because both the pickupDate setter and searchOffers store ASAP
     * dates as null.
     */
    private var _pickupDate: Calendar? = null
    private var _timeZone: TimeZone? = null
    var _paymentMethod: GetPaymentMethodsContent? = null

    /**
     * True when the vendor lookup reports a vendor that is not local. It turns off cash and,
     * unless accounts are always enabled, accounts too.
     */
    var isNationalBooking = false
        private set

    fun allowAccount(): Boolean {
        return !isNationalBooking || SettingsController.isAlwaysEnableAccounts
    }

    fun allowCash(): Boolean {
        // A null failure code passes the check, because null is not equal to 33.
        return !isNationalBooking && failureCode != 33
    }

    fun isCashAvailable(): Boolean {
        // Returns false while the wallet's payment methods have not loaded.
        return allowCash() && WalletController.paymentMethods?.any { it.paymentType.isCash == true } == true
    }

    fun canBook(): Boolean {
        // A GOOD quote alone is not enough. For example, a card whose creditCardData is already
        // expired makes this false, and so does a wallet with no usable method.
        return quoteState == QuoteState.GOOD && (!getPaymentMethod().isCard || !isOrWillExpire()) && !isWalletEmpty
    }

    fun checkBookingAddressesForFavourites() {
        // Addresses that are not set are skipped.
        pickup?.compareWithFavourites()
        via1?.compareWithFavourites()
        via2?.compareWithFavourites()
        destination?.compareWithFavourites()
    }

    /**
     * Resets the booking to empty. Timers are cancelled first, so a pending searchOffers does not
     * requote the old booking. isPayAtEndDismissed and the fetched travel programs are kept.
     */
    fun clear() {
        searchOffersTask?.cancel()
        airportAndAirlineTask?.cancel()
        getAirlinesTask?.cancel()

        clearValidateTravelProgram()

        cleared = true

        cv2 = ""
        driverNote = null
        isTravelProgramWarning = false
        isPayAtEnd = false

        // The edited lines are also wiped on the address object itself, so any other holder of the
        // same AppAddress sees them removed.
        pickup?.editedAddressLines = null
        // Writes the backing field directly, so the pickup setter's location update and quote
        // search do not run.
        _pickup = null

        via1?.editedAddressLines = null
        via1 = null

        via2?.editedAddressLines = null
        via2 = null


        destination?.editedAddressLines = null
        destination = null

        _pickupDate = null

        displayETA = null
        averageETA = null

        // Goes through the vehicleSpecification setter, so it fires the map event and runs
        // searchOffers while the addresses are already null. quoteState is then set back to null
        // below.
        resetVehicleSpecification()

        _paymentMethod = null

        travelProgram = null
        driverNote = null
        promoCode = null

        _timeZone = null

        quoteCurrency = null
        displayPrice = null
        vendorId = null
        isFixedPrice = false

        useReward = false
        rewardRemoved = false
        hasRewardPoppedUp = false
        quoteState = null
        journeyDurationMins = null
        // Reset to 0 rather than null. Since 0 is not 33, cash is still allowed.
        failureCode = 0
        vendorMessage = null
        previousFailureMessage = null
        displayFailureMessage = null

        isNationalBooking = false
        getBookingVendorRequest = null
        searchBestOfferRequest = null
        getArriveByTimeRequest = null
    }

    /**
     * Clears the current travel program.
     */
    fun clearTravelProgram() {
        travelProgram = null
    }

    /**
     * Cancels any pending travel program validation requests.
     */
    fun clearValidateTravelProgram() {
        for (task in validateTravelProgramQATasks) {
            task.cancel()
        }
        validateTravelProgramQATasks.clear()
    }

    /**
     * If all is well on the submission, place the booking.
     */
    fun confirmPickupAndDestination() {
        // The CV2 is asked for only when settings require it, the method is a card, the booking is
        // not pay at end, the card has a non-zero CV2 length and none has been entered. The
        // callback runs this method again only when the entered length matches. A wrong length
        // simply ends the flow, and a stored CV2 skips this step next time.
        if (SettingsController.isCreditCardSecurityCV2 && isCard && !isPayAtEnd && getPaymentMethod().cV2Length != 0 && cv2.isEmpty()) {
            val cv2Length = getPaymentMethod().cV2Length
            presentationController.showCV2Request(cv2Length) { enteredCv2 ->
                if (enteredCv2.length == cv2Length) {
                    cv2 = enteredCv2
                    confirmPickupAndDestination()
                }
            }
            return
        }
        // A pickup is required at this point. Meeting points send the user to their own screen and
        // end this flow.
        if (pickup!!.hasMeetingPoints()) {
            presentationController.showMeetingPointFragment()
            return
        }
        // A GPS pickup must be confirmed when there is no current fix, when the fix accuracy is
        // worse than 100 m, when the pin is more than 100 m from the fix, or when settings force
        // it. For example, an accuracy of 30 m with the pin 150 m away shows the confirm screen.
        if (pickup!!.isGPS) {
            val location = pickupLatLng!!.toLocation()
            val checkLocation = LocationController.getCurrentLocation()
            if (checkLocation == null || checkLocation.accuracy > ARE_YOU_SURE_RADIUS || location.distanceTo(checkLocation) > ARE_YOU_SURE_RADIUS || SettingsController.isForceConfirmPickupAddress) {
                presentationController.showConfirmPickupFragment()
                return
            }
        }

        // A travel account that needs a linked card first fetches the passenger's card. The
        // EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS handler then either continues with
        // placeTravelProgramBooking or asks the user to add a card.
        if (doesTravelAccountRequireCard && !hasTravelProgram()) {
            getPassengerCreditCard()
        } else if (isTravelAccount && !hasTravelProgram()) {
            placeTravelProgramBooking()
        } else {
            presentationController.showPlaceBooking()
        }
    }

    /**
     * Recomputed on each read, keeping the programs whose accountId matches the selected method's
     * id. It is empty when the method is not a travel account or the programs have not been
     * fetched.
     */
    val accountTravelPrograms: List<GetTravelProgramContent>
        get() {
            val selectedPaymentMethod = getPaymentMethod()
            return if (selectedPaymentMethod.isTravelAccount() && travelPrograms != null) {
                travelPrograms!!.filter { p -> p.accountId == selectedPaymentMethod.paymentMethodId }
            } else {
                ArrayList()
            }
        }

    /**
     * Whether the selected travel account needs a linked card.
     */
    private val doesTravelAccountRequireCard: Boolean
        get() = getPaymentMethod().doesTravelAccountRequireCard

    /**
     * The flight's arrival date in the pickup's time zone. It falls back to the current time when
     * the pickup is not a flight or has no arrival date.
     */
    val flightDate: Calendar
        get() {
            return if (pickup != null && pickup!!.isFlight) {
                pickup?.flightDetails?.arrivalDateUtc.toCalendar(_timeZone) ?: Calendar.getInstance()
            } else {
                Calendar.getInstance()
            }
        }

    /**
     * Check if we can use the reward card or not.
     */
    private fun canBookingApplyReward(): Boolean {
        // Can only apply the reward card if the booking quote is not currently subjected to a promotion code.
        return !hasRewardPoppedUp &&
                !useReward &&
                isRewardAllowed() &&
                doesPaymentMethodSupportDiscounts() &&
                !hasPromoCode() &&
                isRewardBalanceGreaterThanQuote
    }

    /**
     * Pull back the time zone of the current pickup if possible.
     */
    private fun checkTimeZone() {
        // When there is no pickup, the zone is cleared. Otherwise the first access to zoneDetect
        // triggers its lazy load.
        val pickupLatLng = pickupLatLng
        if (pickupLatLng != null) {
            try {
                // Any failure is caught here, including a failure while loading the database. The
                // zone then falls back to the device default, and after that to GMT.
                _timeZone = TimeZone.getTimeZone(zoneDetect.timeZoneLookup(pickupLatLng.latitude, pickupLatLng.longitude))
            } catch (e: Throwable) {
                _timeZone = null
            }

            if (_timeZone == null) {
                _timeZone = TimeZone.getDefault()
            }

            if (_timeZone == null) {
                _timeZone = TimeZone.getTimeZone("GMT")
            }
        } else {
            _timeZone = null
        }
    }

    /**
     * Look up the vendor for the current booking.
     *
     * @return the resulting quote state.
     */
    private fun checkVendor(): QuoteState {
        // An ASAP booking (null date) uses the current time in the pickup zone. Pickup and
        // destination must be set, and searchOffers calls this only when hasBooking is true.
        val pickupDate = pickupDate ?: Calendar.getInstance(timeZone)
        val getBookingVendorRequest = GetBookingVendorRequest(StageAddress(pickup!!), via1?.let { StageAddress(it) }, via2?.let { StageAddress(it) }, StageAddress(destination!!), vehicleSpecification, pickupDate)
        // An identical outstanding lookup is not sent again. Once its reply is accepted, the field
        // is null, so the same request can be sent again later. Either way the result is
        // CALCULATING until handle(GetBookingVendor) runs.
        if (!getBookingVendorRequest.isSame(this.getBookingVendorRequest)) {
            this.getBookingVendorRequest = getBookingVendorRequest
            CheckGetBookingVendorCache.perform(getBookingVendorRequest)
        }
        return QuoteState.CALCULATING
    }

    /**
     * Determine whether the payment method selected can support promotions.
     */
    private fun doesPaymentMethodSupportDiscounts(): Boolean {
        return paymentMethodType.doesSupportDiscounts()
    }

    private fun getPassengerCreditCard() {
        // The progress view shown here is dismissed in handle(GetPassengerCreditCard).
        EVENT_PROGRESS_VIEW(EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_SHOW)
        GetPassengerCreditCard.perform(paymentMethodId)
    }

    /**
     * To get payment method.
     *
     * @param ignoreFailureCode tells whether the failure code has to be ignored or not
     * @return returns the payment method of the content
     */
    fun getPaymentMethod(ignoreFailureCode: Boolean = false): GetPaymentMethodsContent {
        // ignoreFailureCode lets searchOffers treat a cash selection as valid even after failure
        // code 33 has turned cash off.
        val allowCash = !isNationalBooking && (failureCode == null || failureCode != 33 || ignoreFailureCode)
        val allowAccount = allowAccount()

        // Limits the wallet to allowed cash, allowed accounts, and any method that is neither cash
        // nor account and not Apple Pay. With no stored choice, the default method is taken;
        // otherwise the choice is matched by id and type. The result is never null: for example,
        // cash chosen on a national booking is filtered out, invalidPaymentMethod is returned, and
        // searchOffers marks the quote INVALID.
        return _paymentMethod.let { method ->
            val paymentMethods = WalletController.paymentMethods?.filter { (it.paymentType?.isCash == true && allowCash) || (it.paymentType?.isAccount == true && allowAccount) || (it.paymentType?.isCash == false && it.paymentType?.isAccount == false && it.isApplePay == false) }
            when {
                method == null -> paymentMethods?.firstOrNull { it.isDefault == true } ?: GetPaymentMethodsContent.invalidPaymentMethod
                else -> paymentMethods?.firstOrNull { it.paymentMethodId == method.paymentMethodId && it.paymentType == method.paymentType} ?: GetPaymentMethodsContent.invalidPaymentMethod
            }
        }
    }

    /**
     * Resolves the payment method again on every read.
     */
    val paymentMethodId: Long
        get() = getPaymentMethod().paymentMethodId

    val paymentMethodType: PaymentMethod.PaymentType
        get() = getPaymentMethod().paymentType

    /**
     * Stores the programs and raises a warning when the travel account has none. Only a travel
     * account needs a new quote; other methods just refresh the UI.
     */
    private fun handleTravelProgramsUpdated(getTravelProgramsResult: GetTravelProgramsResult) {
        travelPrograms = getTravelProgramsResult.content
        if (isTravelAccount && accountTravelPrograms.isEmpty()) {
            isTravelProgramWarning = true
        }
        if (isTravelAccount) {
            searchOffers()
        } else {
            EVENT_BOOKING_UPDATE()
        }
    }

    /**
     * Called when fetching the programs fails. A travel account cannot be quoted without its
     * programs, so the quote becomes INVALID.
     */
    private fun handleTravelProgramsUpdated() {
        if (isTravelAccount) {
            quoteState = QuoteState.INVALID
        }
        EVENT_BOOKING_UPDATE()
    }

    private fun hasTravelPrograms(): Boolean {
        return travelPrograms != null
    }

    /**
     * toFile returns a nullable file. A null result throws here, and checkTimeZone catches that.
     */
    private fun initZoneDetect(): ZoneDetect {
        // Get the database from raw and write it to a file, then load ZoneDetect from this file.
        val s = ApplicationInstance.context.resources.openRawResource(R.raw.timezone_db)
        val f = s.toFile()
        return ZoneDetect(f!!.absolutePath)
    }

    private fun isLocalSuccess(payload: GetBookingVendorResult) {
        // Set before the checks below, because isRewardAllowed and isPromoAllowed depend on this
        // flag and on vendorId.
        isNationalBooking = payload.isVendorLocal == false
        vendorId = payload.vendorId

        // The reward is not valid for this vendor, so remove it.
        if (!isRewardAllowed() && useReward) {
            EVENT_UI_SHOW_MESSAGE_DIALOG(R.string.loyalty_not_valid_title, R.string.loyalty_not_valid_message, R.string.loyalty_not_valid_ok, dialogStyle = CustomMessageDialogFragment.DialogStyle.ONE_BUTTON)
            useReward = false
        }

        // The promotion is not valid for this vendor, so remove it.
        if (!isPromoAllowed && promoCode != null) {
            EVENT_UI_SHOW_MESSAGE_DIALOG(R.string.promo_not_valid_title, R.string.promo_not_valid_message, R.string.promo_not_valid_ok, dialogStyle = CustomMessageDialogFragment.DialogStyle.ONE_BUTTON)
            promoCode = null
        }

        // The addresses may have been removed while the lookup was running. Otherwise the offer
        // search starts, and the quote stays CALCULATING.
        quoteState = (if (!hasBooking()) {
            QuoteState.INVALID
        } else {
            searchOffer()
        })
        EVENT_BOOKING_UPDATE()
    }

    private fun offerError(payload: OfferError) {
        // A later successful offer reply resets the code to null.
        failureCode = payload.errorCode()
        val failureReason = ErrorUtility.getFailureReason(payload)
        val message = failureReason.errorMessage
        // A promotion error with a promo code drops the code and searches again, so the quote is
        // left as that new search sets it (CALCULATING or INVALID) instead of INVALID.
        if (failureReason.isPromoError && promoCode != null) {
            promoCode = null
            searchOffers() // automatically try again
        } else {
            quoteState = QuoteState.INVALID
        }

        // A repeat of the last reported message does not reassign displayFailureMessage, even if
        // it was set to null in between.
        if (previousFailureMessage != message) {
            // Only update when a new message comes.
            displayFailureMessage = message
        }
        previousFailureMessage = message
        EVENT_BOOKING_UPDATE()
    }

    /**
     * Place a booking on the travel account, choosing the travel program first where needed.
     */
    private fun placeTravelProgramBooking() {
        // If there are multiple account travel programs, then prompt the passenger, otherwise proceed with the booking.
        if (accountTravelPrograms.size > 1) {
            // Several programs let the passenger choose. A single program with questions or a
            // balance goes to the question screen. Otherwise the single program is selected and
            // the booking is placed.
            presentationController.showTravelProgramFragment()
        } else if (accountTravelPrograms.size == 1 && (accountTravelPrograms[0].hasValidationQuestions() || accountTravelPrograms[0].hasBalance())) {
            presentationController.showTravelProgramQuestionsFragment(accountTravelPrograms[0])
        } else {
            travelProgram = accountTravelPrograms[0]
            presentationController.showPlaceBooking()
        }
    }

    /**
     * Kick off a quote search.
     *
     * @return the resulting quote state.
     */
    private fun searchOffer(): QuoteState {
        // Only the promotion, reward and card-on-file flag are passed here. An identical
        // outstanding search is not sent again, and handle(SearchBestOffer) later replaces
        // CALCULATING.
        val searchBestOfferRequest = SearchBestOfferRequest(SearchBestOffer.SearchType.Quote,
                promoCode = promoCode,
                useReward = useReward,
                cardOnFile = isCard)
        if (!searchBestOfferRequest.isSame(this.searchBestOfferRequest)) {
            this.searchBestOfferRequest = searchBestOfferRequest
            CheckSearchBestOfferCache.perform(searchBestOfferRequest)
        }
        return QuoteState.CALCULATING
    }

    /**
     * Request the journey duration for the current route, unless it is already known.
     */
    private fun sendGetGoogleArriveByTime() {
        // Copies the getters into locals so one consistent set of points is checked and sent.
        val pickupLatLng = pickupLatLng
        val via1LatLng = via1LatLng
        val via2LatLng = via2LatLng
        val destinationLatLng = destinationLatLng
        val journeyDuration = journeyDurationMins
        // Nothing is sent while the duration is already known or either end of the route is
        // missing.
        if (journeyDuration != null || pickupLatLng == null || destinationLatLng == null) {
            return
        }
        val getGoogleRouteRequest = GetGoogleRouteRequest(pickupLatLng, via1LatLng, via2LatLng, destinationLatLng)
        // The same route is already waiting for a reply.
        if (getGoogleRouteRequest.isSame(this.getArriveByTimeRequest)) {
            return
        }
        this.getArriveByTimeRequest = getGoogleRouteRequest
        CheckGetGoogleRouteCache.perform(getGoogleRouteRequest) { response ->
            if (!response.request.isSame(getArriveByTimeRequest)) {
                return@perform
            }
            getArriveByTimeRequest = null
            if (response.isSuccess) {
                journeyDurationMins = response.payload?.durationMins
                EVENT_BOOKING_UPDATE()
            } else {
                // Try the route lookup again shortly.
                checkArrivalTimeTask?.cancel()
                // Retries every 5 seconds until a lookup succeeds or the route changes. The
                // earlier retry is cancelled so only one is pending.
                checkArrivalTimeTask = Timer.schedule(ARRIVAL_TIME_DELAY) { sendGetGoogleArriveByTime() }
            }
        }
    }

    /**
     * Request the travel programs for the pickup date.
     */
    private fun sendGetTravelProgramsRequest() {
        // Set to null first, so until the reply arrives hasTravelPrograms is false and
        // searchOffers takes its not-fetched branch.
        travelPrograms = null
        val pickupDate = pickupDate
        val calendar = pickupDate ?: Calendar.getInstance(timeZone)
        val getTravelProgramsRequest = GetTravelProgramsRequest(calendar)
        if (!getTravelProgramsRequest.isSame(this.getTravelProgramsRequest)) {
            this.getTravelProgramsRequest = getTravelProgramsRequest
            CheckGetTravelProgramsCache.perform(getTravelProgramsRequest)
        }
    }

    /**
     * Set the payment method, resetting the vehicle specification if it is not available.
     *
     * @param selectedPaymentMethod
     */
    private fun setPaymentMethod(selectedPaymentMethod: GetPaymentMethodsContent?) {
        // The vehicle type is checked against settings after the method changes. A reset goes
        // through the setter and so also starts a quote search.
        _paymentMethod = selectedPaymentMethod

        if (SettingsController.getVehicleSpecification(vehicleSpecification) == null) {
            resetVehicleSpecification()
        }
    }

    /**
     * Show any pending booking dialogs on the main thread.
     */
    private fun showDialogs() {
        // Shows at most one dialog per call, in this order: reward removed, pay at end, ride on
        // us. Nothing is shown when the booking fragment is missing or hidden, or when a message
        // dialog is already open.
        handler.post {
            val f = presentationController.findFragmentByTag("BookingFragment") as BookingFragment?
            if (f == null || !f.isVisible) {
                return@post
            }
            if (presentationController.isMessageDialogShowing()) {
                return@post
            }

            // Tell the user if the reward could not be applied to the quote.
            if (rewardRemoved) {
                rewardRemoved = false
                EVENT_UI_SHOW_MESSAGE_DIALOG(R.string.loyalty_failed_title, R.string.loyalty_failed_message, R.string.loyalty_failed_ok, dialogStyle = CustomMessageDialogFragment.DialogStyle.ONE_BUTTON)
                return@post
            }

            if (isPayAtEnd) {
                // The pay at end dialog shows until it has been dismissed once, as stored in
                // preferences. After that it shows only if it has not been dismissed in this
                // session and the latest booking is older than 14 days or does not exist; null
                // compared with false counts as true.
                if (!PreferencesController.isPayAtEndDismissedOnce()) {
                    presentationController.showPayAtEndDialogFragment()
                    return@post
                } else if (!isPayAtEndDismissed && BookingListController.latestBooking?.isOlderThan(MAX_PAY_AT_END_BOOKING_DAYS) != false) {
                    presentationController.showPayAtEndDialogFragment()
                    return@post
                }
            }

            // Once offered, hasRewardPoppedUp (set by setRewardPoppedUp) and
            // canBookingApplyReward's own checks keep it from appearing again.
            if (canBookingApplyReward()) {
                presentationController.showRideOnUsDialogFragment()
            }
        }
    }

    /**
     * Report if the current payment card expires before the journey date.
     */
    private fun willPayAtEndPaymentExpire(): Boolean {
        // Checked only for pay at end bookings, against the card data and the pickup date.
        var isExpired = false
        if (isPayAtEnd) {
            val check = getPaymentMethod().creditCardData
            if (check != null && check.isExpiredByEndOfJourney(pickupDate)) {
                isExpired = true
            }
        }
        return isExpired
    }

    fun isCleared(): Boolean {
        // The flag can be read only once: the first call after clear returns true, and later calls
        // return false.
        return if (cleared) {
            cleared = false
            true
        } else {
            false
        }
    }


    fun hasBooking(): Boolean {
        return hasPickup() && hasDestination()
    }

    /**
     * Clearing the pickup also clears its time zone and the map's pickup location. A new pickup
     * first looks up its zone, so a flight's arrival time is read in that zone. A new pickup
     * forgets the journey duration and requotes once the booking is complete. Unlike the
     * EVENT_ADDRESS_CONFIRMED handler, it does not fetch the travel programs again.
     */
    var pickup: AppAddress?
        get() = _pickup
        set(pickupAddress) {
            if (pickupAddress == null) {
                _pickup = null
                _timeZone = null
                AddressController.setPickupLocation(null)
            } else {
                _pickup = pickupAddress
                checkTimeZone()
                AddressController.setPickupLocation(pickupLatLng)
                if (pickupAddress.isFlight) {
                    // Pick up half an hour after the flight lands.
                    var calendar = pickupAddress.flightDetails?.arrivalDateUtc.toCalendar(_timeZone)
                    if (calendar != null) {
                        calendar.add(Calendar.MINUTE, 30)
                        if (isAsap(calendar)) {
                            calendar = null
                        }
                    }
                    _pickupDate = calendar
                }
            }
            if (hasBooking()) {
                journeyDurationMins = null
                searchOffers()
            }
        }

    /**
     * The getter returns a clone, so callers cannot change the stored date. The setter stores ASAP
     * dates as null, fetches the programs for the new date, and requotes.
     */
    var pickupDate: Calendar?
        get() = _pickupDate?.clone() as Calendar?
        set(selectedDate) {
            _pickupDate = if (isAsap(selectedDate)) null else selectedDate
            sendGetTravelProgramsRequest()
            journeyDurationMins = null
            searchOffers()
        }

    val pickupLatLng: LatLng?
        get() = pickup?.latLng
    /**
     * Reading this starts a route lookup when the duration is unknown. The first read can return
     * null, and the value arrives later with EVENT_BOOKING_UPDATE.
     */
    val selectedJourneyDuration: Long?
        get() {
            sendGetGoogleArriveByTime()
            return journeyDurationMins
        }

    /**
     * Time zone of the pickup, or the device default.
     */
    val timeZone: TimeZone
        get() {
            // The pickup's zone as found by checkTimeZone, or the device default when there is no
            // pickup.
            val resultTimeZone = _timeZone
            return resultTimeZone ?: TimeZone.getDefault()
        }
    /**
     * Index of the current vehicle specification, as returned by SettingsController.
     */
    val vehicleSpecificationIndex: Int
        get() = SettingsController.getVehicleSpecificationsIndex(vehicleSpecification)

    val destinationLatLng: LatLng?
        get() = destination?.latLng
    val via1LatLng: LatLng?
        get() = via1?.latLng
    val via2LatLng: LatLng?
        get() = via2?.latLng

    @Subscribe
    fun handle(response: GetPassengerCreditCard) {
        EVENT_PROGRESS_VIEW(EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_DISMISS)
        // States other than success, failure and timeout are ignored, but the progress view is
        // still dismissed.
        when (response.state) {
            Tasks.State.SUCCESS -> EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS(response.payload.hasCreditCard)
            Tasks.State.FAILED, Tasks.State.TIMEOUT -> EVENT_GET_PASSENGER_CREDIT_CARD_ERROR()
            else -> {}
        }
    }

    fun handlePaymentMethodSelected(paymentMethod: GetPaymentMethodsContent?) {
        // A method without discount support drops the reward and the promotion. A travel account
        // whose programs have not been fetched fetches them first, and that reply requotes.
        setPaymentMethod(paymentMethod)
        if (!doesPaymentMethodSupportDiscounts()) {
            useReward = false
            promoCode = null
        }
        if (isTravelAccount && !hasTravelPrograms()) {
            sendGetTravelProgramsRequest()
        } else {
            searchOffers()
        }
    }

    fun handlePromotionCodeChange(promotionCode: String?) {
        // Setting null removes the promotion, and the new search runs without it.
        this.promoCode = promotionCode
        searchOffers()
    }

    fun hasDestination(): Boolean {
        return destination != null
    }

    fun hasLoyalty(): Boolean {
        // True when either a promotion or the reward is applied.
        return promoCode != null || useReward
    }

    fun hasPickup(): Boolean {
        return pickup != null
    }

    fun hasPromoCode(): Boolean {
        return promoCode != null
    }

    fun hasTravelProgram(): Boolean {
        return travelProgram != null
    }

    fun hasVia1(): Boolean {
        return via1 != null
    }

    fun hasVia2(): Boolean {
        return via2 != null
    }

    fun hasVias(): Boolean {
        return via1 != null || via2 != null
    }

    val isAsapBooking: Boolean
        get() = isAsap(_pickupDate)
    val isCard: Boolean
        get() = getPaymentMethod().paymentType.isCard

    fun isOrWillExpire(): Boolean {
        var isExpired = false
        // Applies only to cards. The check reads as (has card data and already expired) or (pay at
        // end and expiring before the journey ends).
        if (isCard) {
            val check = getPaymentMethod().creditCardData
            if (check != null && check.isExpired || willPayAtEndPaymentExpire()) {
                isExpired = true
            }
        }
        return isExpired
    }

    val isPickupAirport: Boolean
        get() = pickup?.isAirport ?: false
    val isPickupFlight: Boolean
        get() = pickup?.isFlight ?: false
    val isPreBooking: Boolean
        get() = !isAsapBooking
    val isPromoAllowed: Boolean
        get() = SettingsController.isPromotionEnabled && !(isNationalBooking && SettingsController.isNationalApp)

    fun isRewardAllowed(): Boolean {
        // Because && binds tighter than ||, loyalty must be enabled and one of these must hold:
        // the vendor is this fleet, the app is not national and loyalty is not independent, or the
        // booking is local and loyalty is not independent.
        return SettingsController.isLoyaltyEnabled && (vendorId == BuildConfig.FLEET_ID || !SettingsController.isNationalApp && !SettingsController.isIndependentLoyalty || !isNationalBooking && !SettingsController.isIndependentLoyalty)
    }

    /**
     * Fixed prices, or price-type labels, compare the price itself; otherwise the upper bound is
     * compared. A missing price gives false, and an equal balance counts as enough. For example,
     * an upper bound of 25 against a balance of 20 gives false.
     */
    val isRewardBalanceGreaterThanQuote: Boolean
        get() { return if (isFixedPrice || SettingsController.shouldShowPriceTypeLabel()) {
            (displayPrice?.price ?: return false) <= LoyaltyController.balance
        } else {
            (displayPrice?.priceUpper ?: return false).toDouble() <= LoyaltyController.balance
        } }

    val isTravelAccount: Boolean
        get() = getPaymentMethod().isTravelAccount()

    val isWalletEmpty: Boolean
        get() {
            // A wallet that has not loaded counts as empty. Otherwise it is empty only when no
            // method is allowed cash, an allowed account, a card, Google Pay or PayPal.
            val allowCash = allowCash()
            val allowAccount = allowAccount()
            for (p in WalletController.paymentMethods.orEmpty()) {
                if (p.isCash && allowCash || p.isAccount && allowAccount || p.isCard || p.isGooglePay || p.isPayPal) {
                    return false
                }
            }
            return true
        }

    /**
     * Called when the pay at end dialog is dismissed.
     */
    fun payAtEndDismissed() {
        // The flag lasts for the session, and showDialogs then moves on to any later dialog.
        isPayAtEndDismissed = true
        showDialogs()
    }

    fun resetVehicleSpecification() {
        // Uses the first configured specification. It goes through the setter, so it also
        // requotes.
        vehicleSpecification = SettingsController.vehicleSpecifications[0].id
    }

    /**
     * Refresh the quote for the current booking.
     *
     * The search and the vendor and quote replies hold the controller's lock, so a fast reply waits
     * until the search has stored its quote state instead of being overwritten by it.
     */
    @Synchronized
    fun searchOffers() {
        val quoteState: QuoteState

        // An ASAP booking has no pickup date.
        if (isAsapBooking) {
            // A stored date that now counts as ASAP is cleared, so the requests below send no
            // pickup date.
            _pickupDate = null
        }

        // No payment methods.
        if (WalletController.paymentMethods == null) {
            // Clearing the stored requests makes any reply still on its way be dropped. The quote
            // waits for EVENT_PAYMENT_METHODS_UPDATED.
            this.getBookingVendorRequest = null
            this.searchBestOfferRequest = null
            quoteState = QuoteState.CALCULATING
        } else if (isTravelAccount && accountTravelPrograms.isEmpty() && hasTravelPrograms()) {
            // No travel programs.
            this.getBookingVendorRequest = null
            this.searchBestOfferRequest = null
            quoteState = QuoteState.CALCULATING
        } else if (isTravelAccount && accountTravelPrograms.isEmpty()) {
            // No travel programs.
            this.getBookingVendorRequest = null
            this.searchBestOfferRequest = null
            // A travel account whose programs have not been fetched lands here as INVALID. If they
            // were fetched and none match this account, the branch above keeps the quote
            // CALCULATING.
            quoteState = QuoteState.INVALID
        } else if (getPaymentMethod(true).isValid && hasBooking()) {
            // Passing true ignores failure code 33, so a cash selection that an earlier failure
            // turned off can still be requoted.
            quoteState = if (!SettingsController.allowAsap() && isAsapBooking) {
                // Application cannot book for asap.
                this.getBookingVendorRequest = null
                this.searchBestOfferRequest = null
                QuoteState.INVALID
            } else {
                checkVendor()
            }
        } else {
            // invalid payment method or no booking.
            this.getBookingVendorRequest = null
            this.searchBestOfferRequest = null
            quoteState = QuoteState.INVALID
        }

        // The vendor and offer replies can change this later, but the shared lock means they run
        // only after this value is stored.
        this.quoteState = quoteState
        EVENT_BOOKING_UPDATE()

        // Take the normal cache period as the time out.
        searchOffersTask?.cancel()
        // Each call replaces the pending timer, so only one timer is ever scheduled. clear cancels
        // it.
        searchOffersTask = Timer.schedule(THIRTY_SECOND) { searchOffers() }
    }

    fun setRewardPoppedUp() {
        this.hasRewardPoppedUp = true
    }

    /**
     * Validate an answer to a travel program question.
     *
     * @param travelProgramId
     * @param validationQuestionId
     * @param answer
     */
    fun validateTravelProgram(travelProgramId: Long, validationQuestionId: Long, answer: String?) {
        // Each task is kept so clearValidateTravelProgram can cancel it. The reply arrives in
        // handle(ValidateTravelProgramQA).
        validateTravelProgramQATasks.add(ValidateTravelProgramQA.perform(travelProgramId, validationQuestionId, answer))
    }

    @Subscribe
    fun handle(event: EVENT_GET_PASSENGER_CREDIT_CARD_SUCCESS) {
        // A linked card lets the travel program booking go ahead. Otherwise the passenger is asked
        // to add a travel card.
        if (event.isCardLinked) {
            placeTravelProgramBooking()
        } else {
            presentationController.showAddCard(PresentationController.UseCase.TravelCard)
        }
    }

    @Subscribe
    fun handle(event: EVENT_GET_PASSENGER_CREDIT_CARD_ERROR) {
        EVENT_UI_SHOW_TOAST(R.string.get_passenger_card_error, R.string.please_try_again)
    }

    @Subscribe
    @Synchronized
    fun handle(response: GetBookingVendor) {
        // Replies to a lookup that has since been replaced or cleared are ignored.
        if (!response.request.isSame(this.getBookingVendorRequest)) {
            return
        }
        this.getBookingVendorRequest = null
        // An error payload is checked first, so offerError handles it whatever the task state.
        if (response.payload?.isError == true) {
            offerError(response.payload!!)
            return
        }
        if (!response.isSuccess) {
            quoteState = QuoteState.INVALID
            EVENT_BOOKING_UPDATE()
            return
        }
        // isLocalSuccess goes on to start the offer search.
        isLocalSuccess(response.payload!!)
    }

    @Subscribe
    @Synchronized
    fun handle(response: SearchBestOffer) {
        // Replies to a search that has since been replaced or cleared are ignored.
        if (!response.request.isSame(this.searchBestOfferRequest)) {
            return
        }
        this.searchBestOfferRequest = null
        if (response.payload?.isError == true) {
            offerError(response.payload!!)
            return
        }
        if (!response.isSuccess) {
            this.quoteState = QuoteState.INVALID
            EVENT_BOOKING_UPDATE()
            return
        }

        val payload = response.payload!!

        // A good reply removes the failure code, which allows cash again.
        failureCode = null
        previousFailureMessage = null
        displayFailureMessage = null

        // The destination and the payment method are checked again, since they may have changed
        // while the search ran.
        if (hasDestination() && getPaymentMethod().isValid) {
            // Pay at end applies only when the quote offers it and the payment method in the
            // request supports it.
            isPayAtEnd = payload.isPayAtEnd && response.request.paymentMethod?.paymentType?.isPayAtEnd == true

            displayPrice = payload.displayPrice
            quoteCurrency = payload.currency
            isFixedPrice = payload.isFixedPrice
            vendorId = payload.cabExchangeVendorId
            displayETA = payload.displayETA
            averageETA = payload.averageETA
            quoteState = QuoteState.GOOD
        } else {
            quoteState = QuoteState.INVALID
        }

        // Drop the reward if the quote could not apply it.
        if (useReward && !payload.hasLoyalty) {
            useReward = false
            rewardRemoved = true
        }

        // Runs after rewardRemoved is set, so the reward-removed message can be the dialog shown.
        showDialogs()

        // Try to update the vendor message.
        val vendorMessage = payload.vendorMessage()
        // vendorReason is the public copy of the message, and it is null when the payload has
        // none.
        if (!vendorMessage.isNullOrEmpty()) {
            this.vendorReason = vendorMessage
            this.vendorMessage = vendorMessage
        } else {
            this.vendorReason = null
            this.vendorMessage = vendorReason
        }
        EVENT_BOOKING_UPDATE()
    }

    @Subscribe
    fun handle(event: EVENT_GET_LOYALTY_CARD_TRANSACTIONS_SUCCESS) {
        // Dialogs are checked again, since canBookingApplyReward compares the quote with
        // LoyaltyController.balance.
        showDialogs()
    }

    @Subscribe
    fun handle(event: EVENT_PAYMENT_METHODS_UPDATED) {
        // The stored choice is kept, and getPaymentMethod matches it against the new wallet.
        // Otherwise this follows handlePaymentMethodSelected, then checks for dialogs.
        if (!doesPaymentMethodSupportDiscounts()) {
            useReward = false
            promoCode = null
        }
        if (isTravelAccount && !hasTravelPrograms()) {
            sendGetTravelProgramsRequest()
        } else {
            searchOffers()
        }
        showDialogs()
    }

    @Subscribe
    fun handle(response: GetTravelPrograms) {
        // Replies for a date other than the latest request are ignored.
        if (!response.request.isSame(this.getTravelProgramsRequest)) {
            return
        }
        this.getTravelProgramsRequest = null
        if (!response.isSuccess) {
            // Failure uses the overload without a result, which marks a travel account's quote
            // INVALID.
            handleTravelProgramsUpdated()
            return
        }
        handleTravelProgramsUpdated(response.payload)
    }

    @Subscribe
    fun handle(response: ValidateTravelProgramQA) {
        when (response.state) {
            // The answer is matched to its question by questionId. Other states are ignored.
            Tasks.State.SUCCESS -> EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE(response.questionId, response.payload.content)
            Tasks.State.FAILED, Tasks.State.TIMEOUT -> EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR()
            else -> {}
        }
    }

    @Subscribe
    fun handle(event: EVENT_ADDRESS_CONFIRMED) {
        // A null address is ignored entirely, and EVENT_ADDRESS_SET is not posted.
        if (event.address == null) {
            return
        }
        when (event.stageType) {
            BookingContent.StageType.PICKUP -> {
                // The pickup is written to the backing field, so the setter's flight date change
                // and its own quote search are skipped. The zone and map location are updated here
                // instead.
                _pickup = event.address
                checkTimeZone()
                AddressController.setPickupLocation(pickupLatLng)
            }
            // The vias and the destination are plain properties with no side effects.
            BookingContent.StageType.VIA_1 -> via1 = event.address
            BookingContent.StageType.VIA_2 -> via2 = event.address
            else -> destination = event.address
        }
        // Programs, duration and quote are refreshed only once both pickup and destination are
        // set.
        if (hasBooking()) {
            sendGetTravelProgramsRequest()
            journeyDurationMins = null
            searchOffers()
        }
        EVENT_ADDRESS_SET(event.stageType)
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        clear()
        // Logging out also empties the vendor and offer caches, so the next user gets no cached
        // quotes.
        CheckGetBookingVendorCache.clear()
        CheckSearchBestOfferCache.clear()
        // Reset here because clear keeps this flag.
        isPayAtEndDismissed = false
    }

    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        clear()
        // Unlike log out, initialising keeps the vendor and offer caches.
        isPayAtEndDismissed = false
    }

    @Subscribe
    fun handle(event: EVENT_CLEAR_BOOKING) {
        clear()
    }

    init {
        // Handlers start receiving events as soon as the object is created.
        Bus.registerSubscriber(this)
    }
}
