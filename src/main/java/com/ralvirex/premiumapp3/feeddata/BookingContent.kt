/*
 * Holds one booking as read by Gson from JSON keys named in each SerializedName, and is
 * Serializable so the whole object can be passed around. Derived properties turn the raw status,
 * stage, addresses, vehicle and payment fields into flags and values that callers read directly.
 * setBookingState applies an AppEvent in place, updating status, stage, loyalty and vehicle data,
 * so every property read afterwards reflects the latest event. Several checks also depend on the
 * current clock through isNowBeforePickup, so the same object can give different answers over
 * time.
 */
package com.ralvirex.premiumapp3.feeddata

import androidx.core.util.ObjectsCompat
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.services.CrashlyticsController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.data.VehicleSpecification
import com.ralvirex.premiumapp3.utils.LocalDate
import com.ralvirex.premiumapp3.utils.PaymentUtility
import com.ralvirex.premiumapp3.utils.bearingTo
import com.ralvirex.premiumapp3.utils.isNullIsland
import com.ralvirex.premiumapp3.utils.isSame
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.maps.android.SphericalUtil
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * Properties are matched to JSON by their SerializedName values, so renaming a Kotlin property
 * leaves parsing unchanged, but changing a SerializedName value changes which key is read.
 */
class BookingContent : Serializable {
    @SerializedName("AppInitiatedPurchase")
    var appInitiatedPurchase: AppInitiatedPurchase? = null

    @SerializedName("AuthorizationReference")
    var authorizationReference: String? = null

    @SerializedName("BookingId")
    var bookingId = 0

    /**
     * Either a real reference or one of the pending-authorisation markers in the companion object;
     * isPendingAuthorisation and isBookedInGhost test for those markers.
     */
    @SerializedName("BookingReference")
    var bookingReference: String? = null

    /**
     * Raw trip progress read by bookingStageType: null and 0 mean pickup, and 1 or 2 mean a via
     * leg only when that via address exists. PassengerOnBoard events overwrite it.
     */
    @SerializedName("Stage")
    var bookingStage: Int? = null

    @SerializedName("BookingType")
    var bookingType = 0

    @SerializedName("CanChargeCancellationFee")
    var canChargeCancellationFee = false

    @SerializedName("CancellationNoFareEventReceived")
    var cancellationNoFareEventReceived: Boolean? = null

    @SerializedName("CardLastFour")
    var cardLastFour: String? = null

    @SerializedName("CardType")
    var cardType: Int? = null

    @SerializedName("ConfirmedOriginalPrice")
    var confirmedOriginalPrice: Double? = null

    @SerializedName("Currency")
    var currency: String? = null

    @SerializedName("DisplayPrice")
    var displayPrice: DisplayPrice? = null

    @SerializedName("FlightNumber")
    var flightNumber: String? = null

    @SerializedName("FromAddress")
    var fromAddress: BookingAddress? = null

    @SerializedName("Gratuity")
    var gratuity: BookingGratuity? = null

    @SerializedName("HasLoyalty")
    var hasLoyalty = false

    @SerializedName("HasPromo")
    var hasPromo = false

    @SerializedName("IsAvailable")
    var isAvailable = false

    @SerializedName("IsChanged")
    var isChanged = false

    @SerializedName("JobNumber")
    var jobNumber = 0

    @SerializedName("LocalPickupDate")
    var localPickupDate: LocalDate? = null

    @SerializedName("LoyaltyPrice")
    var loyaltyPrice: Double? = null

    @SerializedName("LoyaltyReward")
    var loyaltyReward = 0.0

    /**
     * Read by isLoyaltySchemeCash, where 0 means cash; a Completed event can overwrite it while
     * loyalty is enabled.
     */
    @SerializedName("SchemeType")
    var loyaltyScheme = 0

    @SerializedName("PaymentAccount")
    var paymentAccount: String? = null

    @SerializedName("PaymentMethod")
    var paymentMethod: PaymentMethod? = null

    @SerializedName("PaymentType")
    var paymentType = 0

    @SerializedName("PickUpASAP")
    var pickUpASAP = false

    @SerializedName("PickUpDate")
    var pickupDate: String? = null

    @SerializedName("PickupMessage")
    var pickupMessage: String? = null

    @SerializedName("PickupMessageLabel")
    var pickupMessageLabel: String? = null

    @SerializedName("PricingMethod")
    var pricingMethod: String? = null

    /**
     * Nullable; bookingStatus maps null to Unknown, but the checks that compare this field
     * directly are all false while it is null.
     */
    @SerializedName("Status")
    var status: BookingStatus? = null

    @SerializedName("ThreeDAuthResult")
    var threeDSecureResult: ThreeDSecureResult? = null

    @SerializedName("ToAddress")
    var toAddress: BookingAddress? = null

    @SerializedName("utcBookingDate")
    var utcBookingDate: Date? = null

    @SerializedName("utcLastUpdateDate")
    var utcLastUpdateDate: Date? = null

    /**
     * Drives the time-based checks; when it is null, isNowBeforePickup returns false and canRate
     * depends only on vendorRating.
     */
    @SerializedName("utcPickUpDate")
    var utcPickupDate: Date? = null

    @SerializedName("VehicleDetails")
    var vehicleDetails: VehicleDetails? = null

    @SerializedName("VehicleSpecification")
    var vehicleSpecification: String? = null

    @SerializedName("CabExchangeVendorId")
    var vendorId: String? = null

    @SerializedName("VendorName")
    var vendorName: String? = null

    @SerializedName("VendorPhone")
    var vendorPhone: String? = null

    /**
     * canRate treats 0 as not yet rated.
     */
    @SerializedName("VendorRating")
    var vendorRating = 0

    @SerializedName("Via1Address")
    var via1Address: BookingAddress? = null

    @SerializedName("Via2Address")
    var via2Address: BookingAddress? = null

    /**
     * isIgo needs this false and isMultiCompany needs it true, so those two never hold together.
     */
    @SerializedName("AgentIsVendor")
    var agentIsVendor = true

    /**
     * Leg of the trip chosen by bookingStageType; FOB is chosen only for FollowOnDriverAssigned,
     * whatever the stage.
     */
    enum class StageType {
        FOB,
        PICKUP,
        VIA_1,
        VIA_2,
        DROP_OFF
    }

    val fare: Double?
        get() = displayPrice?.let { display ->
            display.completedPrice?.let {
                // Gratuity is taken out of the completed price, a missing gratuity counting as 0:
                // completedPrice 25.0 with gratuity 3.0 passes 22.0 to roundTo2SD. The result is
                // null when displayPrice or completedPrice is null.
                roundTo2SD(it - (gratuity?.value ?: 0.0))
            }
        }

    val bookingStatus: BookingStatus
        get() = status ?: BookingStatus.Unknown

    val bookingStageType: StageType
        get() = if (status === BookingStatus.FollowOnDriverAssigned) {
                StageType.FOB
            } else if (bookingStage != null && bookingStage == 1 && hasVia1()) {
                StageType.VIA_1
            } else if (bookingStage != null && bookingStage == 2 && hasVia2()) {
                StageType.VIA_2
            } else if ((bookingStage ?: 0) >= 1) {
                StageType.DROP_OFF
            } else {
                StageType.PICKUP
            }

    val driverTelephoneNumber: String?
        get() = vehicleDetails?.driverTelephoneNumber

    val fobLatLng: LatLng?
        get() {
            // Null when there are no vehicle details or no FOB position.
            val fobLatLong = vehicleDetails?.fobLatLong ?: return null

            // if it's not a valid location, just return null
            if (fobLatLong.isNullIsland())
                return null

            // adjust FOB location in case it looks like it's at the passenger pick up
            // if it's too close
            if (!fromAddressLatLng.isNullIsland() && fobLatLong.isSame(fromAddressLatLng,75.0)) {
                // computeOffset works in metres, so a FOB that isSame counts as within 75.0 of the
                // pickup is moved to 75 m from the pickup along the pickup-to-FOB bearing, keeping
                // its direction.
                val heading = fromAddressLatLng!!.bearingTo(fobLatLong)
                return SphericalUtil.computeOffset(fromAddressLatLng, 75.0, heading)
            }
            return fobLatLong
        }

    fun getFormattedPreAuthPrice(): String {
        return PaymentUtility.getFormattedPrice(currency, displayPrice?.preAuthPrice)
    }

    val fromAddressLatLng: LatLng?
        get() = fromAddress?.latLong

    val showDeferredWarning: Boolean
        get() = paymentMethod?.paymentType?.takeIf {it.isExternalPayment == true}
                ?.run {
                    displayPrice?.run {
                        preAuthPrice?.run {
                            this > price
                        }
                    }
                } ?: false


    val toAddressLatLng: LatLng?
        get() = toAddress?.latLong


    val via1AddressLatLng: LatLng?
        get() = via1Address?.latLong


    val via2AddressLatLng: LatLng?
        get() = via2Address?.latLong


    val isActive: Boolean
        get() = when (bookingStatus) {
            BookingStatus.Cancelled, BookingStatus.NoFare, BookingStatus.Completed, BookingStatus.Stopped -> false
            BookingStatus.Any, BookingStatus.Unknown -> isNowBeforePickup()

            else -> {
                true
            }
        }


    val isAsap: Boolean
        get() = pickUpASAP


    val isBookedInGhost: Boolean
        get() = !PENDING_AUTHORIZATION.equals(bookingReference,true) &&
                !PENDING_AUTHORISATION.equals(bookingReference,true)


    val isCancelled: Boolean
        get() = status === BookingStatus.Cancelled

    val isComplete: Boolean
        get() = when {
            bookingStatus === BookingStatus.Cancelled -> true
            bookingStatus === BookingStatus.NoFare -> true
            bookingStatus === BookingStatus.Completed -> true
            bookingStatus === BookingStatus.Stopped -> true

            else -> {
                false
            }
        }

    val isConfirmed: Boolean
        get() = status === BookingStatus.Confirmed || status === BookingStatus.BookedActive

    val isCurrent: Boolean
        get() = when {
            bookingStatus === BookingStatus.Dispatched -> true
            bookingStatus === BookingStatus.FollowOnDriverAssigned -> true
            bookingStatus === BookingStatus.VehicleArrived -> true
            bookingStatus === BookingStatus.PassengerOnBoard -> true
            bookingStatus === BookingStatus.ArrivedAtDestination -> true

            else -> {
                false
            }
        }

    val isDispatched: Boolean
        get() = status === BookingStatus.Dispatched


    val isDriverOffered: Boolean
        get() = status === BookingStatus.DriverOffered


    fun hasDestination(): Boolean {
        // An empty first line counts as no destination, the same test hasVia1 and hasVia2 use.
        return toAddress?.addressFirstLine?.let { line -> line.isNotEmpty() } ?: false
    }

    val isFixedPrice: Boolean
        get() = FIXED_PAYMENT_METHOD.equals(pricingMethod,true)


    val isFlight: Boolean
        get() = !flightNumber.isNullOrEmpty()


    val isIgo: Boolean
        get() = SettingsController.isNationalApp && !agentIsVendor && !BuildConfig.FLEET_ID.equals(vendorId,false)


    val isLoyaltySchemeCash: Boolean
        get() = loyaltyScheme == 0


    val isMultiCompany: Boolean
        get() = agentIsVendor && !BuildConfig.FLEET_ID.equals(vendorId, true)


    val isNoFared: Boolean
        get() = status === BookingStatus.NoFare


    fun isOlderThan(days: Int): Boolean? {
        // Null when utcBookingDate is null; with days = 30 it is true only for bookings made
        // before this moment thirty days ago.
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -days)
        return utcBookingDate?.run {
            before(cal.time)
        }
    }

    val isPayAtEnd: Boolean
        get() {
            // Both the offer expectation and the payment type must report pay-at-end; a null
            // anywhere counts as false.
            return (paymentMethod?.offerPaymentExpectation?.isPayAtEnd?:false) &&
                    (paymentMethod?.paymentType?.isPayAtEnd?:false)
        }

    val isPendingAuthorisation: Boolean
        get() = PENDING_AUTHORIZATION.equals(bookingReference,true) ||
                PENDING_AUTHORISATION.equals(bookingReference,true)

    val isPreBook: Boolean
        get() = !pickUpASAP


    val isTravelAccount: Boolean
        get() = paymentMethod?.paymentType === PaymentMethod.PaymentType.TRAVEL_ACCOUNT


    val isUpcoming: Boolean
        get() = when {
            bookingStatus === BookingStatus.Any -> isNowBeforePickup()
            bookingStatus === BookingStatus.Unknown -> isNowBeforePickup()
            bookingStatus === BookingStatus.Confirmed -> true
            bookingStatus === BookingStatus.BookedActive -> true
            bookingStatus === BookingStatus.BookedNotActive -> true
            bookingStatus === BookingStatus.DriverOffered -> true
            bookingStatus === BookingStatus.BookingAmended -> true
            bookingStatus === BookingStatus.Accepted -> true
            bookingStatus === BookingStatus.BookingWarning -> true
            bookingStatus === BookingStatus.BookingRejected -> true
            bookingStatus === BookingStatus.DriverOfferNotAccepted -> true
            bookingStatus === BookingStatus.AutoConfirmation -> true
            bookingStatus === BookingStatus.BeingDispatched -> isNowBeforePickup()

            else -> {
                false
            }
        }


    val isVehicleArrived: Boolean
        get() = status === BookingStatus.VehicleArrived

    private fun isNowBeforePickup(): Boolean {
        return try {
            // Date.before throws on a null argument, so a missing utcPickupDate reaches the catch
            // and gives false.
            Calendar.getInstance().time.before(utcPickupDate)
        } catch (e: Exception) {
            false
        }

    }

    fun canRate(): Boolean {
        // Rating is offered for Completed bookings that are unrated or whose pickup was less than
        // one calendar day ago, measured from the current moment.
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DATE, -1)
        return bookingStatus === BookingStatus.Completed &&
                (vendorRating == 0 || (utcPickupDate?.after(yesterday.time) == true))
    }

    fun setBookingCancelled() {
        status = BookingStatus.Cancelled
    }

    fun setBookingState(event: AppEvent) {
        // An event without a status changes nothing, not even the authorization reference.
        val s = event.status ?: return

        status = s
        utcLastUpdateDate = event.eventTime

        when (s) {
            BookingStatus.PassengerOnBoard -> {
                // Details carry the stage as text; "2" gives stage 2, while null or non-numeric
                // text gives null, which bookingStageType reads as PICKUP.
                bookingStage = event.details?.toIntOrNull()
            }
            BookingStatus.Completed -> {
                try {
                    if (SettingsController.isLoyaltyEnabled) {
                        // A null or malformed payload throws here and is only recorded, so the
                        // loyalty fields keep their old values while the new status stays applied.
                        val details = Gson().fromJson(event.details, LoyaltyAppEventDetails::class.java)
                        loyaltyReward = details.loyaltyReward
                        loyaltyScheme = details.loyaltyScheme
                    }
                } catch (e: Exception) {
                    CrashlyticsController.recordException(e)
                }
            }
            BookingStatus.Dispatched, BookingStatus.FollowOnDriverAssigned, BookingStatus.VehicleArrived, BookingStatus.DriverOffered -> {
                try {
                    // Vehicle events merge into the existing details, or into a new object when
                    // there are none; null or empty text fields in the event leave the current
                    // values in place.
                    val details = Gson().fromJson(event.details, VehicleDetailsAppEventDetails::class.java)
                    details?.run {
                        val vd = this@BookingContent.vehicleDetails ?: VehicleDetails()

                        // only overwrite values the event actually carries
                        this.vehicleRegistrationNumber.takeUnless { it.isNullOrEmpty() }
                            ?.let { vd.vehicleRegistrationNumber = it }

                        this.vehicleMake.takeUnless { it.isNullOrEmpty() }
                            ?.let { vd.vehicleMake = it }

                        this.vehicleModel.takeUnless { it.isNullOrEmpty() }
                            ?.let { vd.vehicleModel = it }

                        this.vehicleColour.takeUnless { it.isNullOrEmpty() }
                            ?.let { vd.vehicleColour = it }

                        // Coordinates are replaced only when the event carries them; a missing
                        // latitude or longitude keeps the last known value.
                        latitude?.toDouble()?.apply {
                            vd.locationLatitude = this
                        }

                        longitude?.toDouble()?.apply {
                            vd.locationLongitude = this
                        }

                        this@BookingContent.vehicleDetails = vd
                    }
                } catch (e: Exception) {
                    CrashlyticsController.recordException(e)
                }
            }
            else -> {
            }
        }

        // A null or empty reference in the event keeps the stored one.
        if (!event.authorizationReference.isNullOrEmpty()) {
            authorizationReference = event.authorizationReference
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so a subclass instance is never equal to a BookingContent.
        if (other == null || BookingContent::class.java != other.javaClass) return false
        val that = other as BookingContent
        // Compares a chosen set of fields; gratuity, flightNumber, utcLastUpdateDate and other
        // fields not listed are ignored, so bookings differing only in them compare equal.
        return bookingId == that.bookingId && isAvailable == that.isAvailable && isChanged == that.isChanged && jobNumber == that.jobNumber && paymentType == that.paymentType && pickUpASAP == that.pickUpASAP && bookingType == that.bookingType && ObjectsCompat.equals(displayPrice, that.displayPrice) && ObjectsCompat.equals(bookingReference, that.bookingReference) && ObjectsCompat.equals(authorizationReference, that.authorizationReference) && ObjectsCompat.equals(vendorId, that.vendorId) && ObjectsCompat.equals(currency, that.currency) && ObjectsCompat.equals(fromAddress, that.fromAddress) && ObjectsCompat.equals(via1Address, that.via1Address) && ObjectsCompat.equals(via2Address, that.via2Address) && ObjectsCompat.equals(toAddress, that.toAddress) && ObjectsCompat.equals(vehicleDetails, that.vehicleDetails) && ObjectsCompat.equals(paymentMethod, that.paymentMethod) && ObjectsCompat.equals(localPickupDate, that.localPickupDate) && ObjectsCompat.equals(pickupMessage, that.pickupMessage) && ObjectsCompat.equals(pickupMessageLabel, that.pickupMessageLabel) && pricingMethod == that.pricingMethod && status === that.status && ObjectsCompat.equals(bookingStage, that.bookingStage) && ObjectsCompat.equals(vehicleSpecification, that.vehicleSpecification) && ObjectsCompat.equals(vendorName, that.vendorName) && ObjectsCompat.equals(vendorPhone, that.vendorPhone) && ObjectsCompat.equals(utcBookingDate, that.utcBookingDate) && ObjectsCompat.equals(utcPickupDate, that.utcPickupDate) && ObjectsCompat.equals(threeDSecureResult, that.threeDSecureResult) && ObjectsCompat.equals(hasLoyalty, that.hasLoyalty) && ObjectsCompat.equals(hasPromo, that.hasPromo) && ObjectsCompat.equals(vendorRating, that.vendorRating) && ObjectsCompat.equals(loyaltyReward, that.loyaltyReward) && ObjectsCompat.equals(loyaltyScheme, that.loyaltyScheme) && ObjectsCompat.equals(appInitiatedPurchase, that.appInitiatedPurchase) && ObjectsCompat.equals(cardLastFour, that.cardLastFour) && ObjectsCompat.equals(cardType, that.cardType)
    }

    override fun hashCode(): Int {
        // Hashes fields that equals also compares, so equal bookings always hash alike; a field
        // added here must be added to equals too.
        return ObjectsCompat.hash(bookingId, bookingReference, authorizationReference, vendorId, currency, fromAddress, via1Address, via2Address, toAddress, vehicleDetails, isAvailable, isChanged, jobNumber, paymentMethod, paymentType, pickUpASAP, bookingType, localPickupDate, pickupMessage, pickupMessageLabel, displayPrice, pricingMethod, status, vehicleSpecification, vendorName, vendorPhone, utcBookingDate, utcPickupDate, threeDSecureResult, hasLoyalty, hasPromo, vendorRating, loyaltyReward, loyaltyScheme, appInitiatedPurchase, cardLastFour, cardType)
    }

    fun hasVia1(): Boolean {
        return via1Address?.addressFirstLine?.let { first -> first.isNotEmpty() } ?: false
    }

    fun hasVia2(): Boolean {
        return via2Address?.addressFirstLine?.let { first -> first.isNotEmpty() } ?: false
    }

    fun hasVehicleDetails(): Boolean {
        return vehicleDetails != null
    }

    fun getAuthorizationReferenceShort(): String {
        // Keeps the last number of a reference shaped digits-digits-digits, so "123-45-6789" gives
        // "6789"; any other shape is returned whole and null gives an empty string.
        val reference = authorizationReference ?: return ""
        val pattern : Pattern = Pattern.compile("^\\d+-\\d+-(\\d+)$")
        val m = pattern.matcher(reference)
        return if (m.find()) {
            m.group(1) ?: reference
        } else reference
    }

    val matchingVehicleSpecification: VehicleSpecification
        get() = SettingsController.getMatchingVehicleSpecification(vehicleSpecification)


    companion object {
        // Both spellings of the pending marker are kept and compared ignoring case, so
        // "PendingAuthorisation" and "PENDINGAUTHORIZATION" both match.
        private const val FIXED_PAYMENT_METHOD = "fixed"
        private const val PENDING_AUTHORISATION = "pendingauthorisation"
        private const val PENDING_AUTHORIZATION = "pendingauthorization"
    }
}
