/*
 * Shows the booking screen as one State snapshot that state() builds from BookingController and
 * WalletController. User actions call the controller, and most then call update(), which rebuilds
 * the snapshot on the main thread. Booking, payment-method and address events on the bus also call
 * update(), so replies from other threads refresh the screen. onStart builds the first state at
 * once and asks for the wallet only when no payment methods are known yet.
 */
package com.ralvirex.premiumapp3.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_ADDRESS_SET
import com.ralvirex.premiumapp3.events.EVENT_BOOKING_UPDATE
import com.ralvirex.premiumapp3.events.EVENT_PAYMENT_METHODS_UPDATED
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.feeddata.AppAddress
import com.ralvirex.premiumapp3.feeddata.GetPaymentMethodsContent
import com.ralvirex.premiumapp3.services.BookingController
import com.ralvirex.premiumapp3.services.BookingController.QuoteState
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.wallets.WalletController
import org.greenrobot.eventbus.Subscribe

/** The booking screen: chosen addresses, quote, price, ETA, vendor message, payment method, promo code and reward, all read from BookingController. */
class BookingViewModel : BaseViewModel() {
    /**
     * All fields are ready-to-show texts or flags; pickup and destination are null when no address
     * is set, and the other texts are empty when they do not apply.
     */
    data class State(
        val pickup: String?,
        val destination: String?,
        val quote: String,
        val price: String,
        val eta: String,
        val vendorMessage: String,
        val paymentMethod: String,
        val rewardAllowed: Boolean,
        val useReward: Boolean,
        val canBook: Boolean
    )

    val stateLiveData = MutableLiveData<State>()
    /**
     * update() uses this handler so that each rebuild and LiveData write runs on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        EVENT_SET_ACTION_BAR_TITLE(true, EVENT_SET_ACTION_BAR_TITLE.NavigationMode.MENU)
        // The state first, read here on the main thread: it brings BookingController onto the bus before the wallet answer comes.
        stateLiveData.value = state()
        /**
         * Once the methods are known they are not asked for again on later starts; their arrival
         * comes back through EVENT_PAYMENT_METHODS_UPDATED.
         */
        if (WalletController.paymentMethods == null) {
            WalletController.sendGetMyWalletRequest()
        }
    }

    /** The methods the booking may use now: the wallet's, without cash or accounts when the quote rules them out. */
    private fun selectablePaymentMethods(): List<GetPaymentMethodsContent> =
        WalletController.paymentMethods.orEmpty().filter {
            (it.isCash && BookingController.allowCash()) || (it.isAccount && BookingController.allowAccount()) || (!it.isCash && !it.isAccount && it.isApplePay != true)
        }

    /** Moves to the next selectable payment method. */
    fun onPaymentMethodClicked() {
        val methods = selectablePaymentMethods()
        if (methods.isEmpty()) return
        val current = BookingController.getPaymentMethod()
        // A method is matched on both id and payment type; indexOfFirst gives -1 when the current
        // method is not selectable.
        val index = methods.indexOfFirst { it.paymentMethodId == current.paymentMethodId && it.paymentType == current.paymentType }
        logAction("PaymentMethod")
        // Steps round the list: with [A, B, C], current B goes to C, C wraps to A, and an
        // unmatched current (-1) goes to A.
        BookingController.handlePaymentMethodSelected(methods[(index + 1) % methods.size])
        update()
    }

    /** A blank code removes the promotion. */
    fun onPromoCodeEntered(code: String) {
        logAction("PromoCode")
        // A code made only of spaces becomes null, as the doc comment above requires.
        BookingController.handlePromotionCodeChange(code.trim().ifEmpty { null })
        update()
    }

    fun onUseRewardChanged(useReward: Boolean) {
        // Setting the same value again would only start a second, needless offer search.
        if (BookingController.useReward == useReward) return
        BookingController.useReward = useReward
        // The state is not rebuilt here, so the change shows once a later event calls update().
        BookingController.searchOffers()
    }

    fun onBookClicked() {
        // hasBooking is checked first so that canBook is only asked about a booking that exists.
        if (!BookingController.hasBooking() || !BookingController.canBook()) return
        logAction("Book")
        BookingController.confirmPickupAndDestination()
    }

    /**
     * Replies land on several IO threads at once, so the state is read on the main thread: the last
     * update shown is then the controller's latest, not a slower thread's older reading.
     */
    private fun update() {
        main.post { stateLiveData.value = state() }
    }

    private fun state(): State {
        val c = ApplicationInstance.context
        // Price and ETA are shown only for a booking with a GOOD quote; otherwise both stay "".
        val good = BookingController.hasBooking() && BookingController.quoteState == QuoteState.GOOD
        val quote = when {
            !BookingController.hasBooking() -> c.getString(R.string.booking_quote_none)
            BookingController.quoteState == QuoteState.GOOD -> c.getString(R.string.booking_quote_good)
            // A failure message from the controller takes precedence; without one, the
            // travel-program flag chooses between the two fixed texts.
            BookingController.quoteState == QuoteState.INVALID -> BookingController.displayFailureMessage
                ?: c.getString(if (BookingController.isTravelProgramWarning) R.string.booking_travel_program_warning else R.string.booking_quote_invalid)
            else -> c.getString(R.string.booking_quote_calculating)
        }
        val displayPrice = BookingController.displayPrice
        val price = if (good && displayPrice != null) {
            // Only the second text of the pair from getQuotes is shown.
            SettingsController.getQuotes(BookingController.isFixedPrice, BookingController.quoteCurrency, displayPrice).second
        } else ""
        // The booking's own ETA comes first; averageETA is used when it is missing.
        val eta = BookingController.displayETA ?: BookingController.averageETA
        val paymentMethod = BookingController.getPaymentMethod()
        return State(
            pickup = BookingController.pickup?.let { addressText(it) },
            destination = BookingController.destination?.let { addressText(it) },
            quote = quote,
            price = price,
            eta = if (good && eta != null) c.getString(R.string.booking_eta, eta) else "",
            vendorMessage = BookingController.vendorReason.orEmpty(),
            paymentMethod = when {
                // A valid chosen method is named; otherwise the text asks for a choice when one is
                // possible, and says none when none is.
                paymentMethod.isValid -> c.getString(R.string.booking_payment, paymentMethodText(paymentMethod))
                selectablePaymentMethods().isNotEmpty() -> c.getString(R.string.booking_payment_choose)
                else -> c.getString(R.string.booking_payment_none)
            },
            rewardAllowed = BookingController.hasBooking() && BookingController.isRewardAllowed(),
            useReward = BookingController.useReward,
            canBook = BookingController.hasBooking() && BookingController.canBook()
        )
    }

    /**
     * This handler and the two below only schedule update(), so they may run on any thread.
     */
    @Subscribe
    fun handle(event: EVENT_BOOKING_UPDATE) {
        update()
    }

    @Subscribe
    fun handle(event: EVENT_PAYMENT_METHODS_UPDATED) {
        update()
    }

    @Subscribe
    fun handle(event: EVENT_ADDRESS_SET) {
        update()
    }

    companion object {
        /**
         * Example: favouriteName "Home" and displayAddress "1 High St" give "Home: 1 High St";
         * without a favourite name, only the address.
         */
        fun addressText(address: AppAddress): String = address.favouriteName?.let { "$it: ${address.displayAddress}" } ?: address.displayAddress

        /**
         * Example: displayName "Visa" with lastFour "1234" gives "Visa •••• 1234"; with no
         * displayName, the payment type's prettyName is used.
         */
        fun paymentMethodText(method: GetPaymentMethodsContent): String =
            (method.displayName ?: method.paymentType.prettyName) + (method.creditCardData?.lastFour?.let { " •••• $it" } ?: "")
    }
}
