/*
 * Binds the views of five booking-side layouts by hand. Each class takes an already inflated root
 * view and looks up every child it exposes once, in its constructor, with requireViewById. A
 * layout that lacks any listed id therefore fails when the binding is built, not when the field is
 * first read. Each companion inflate inflates its layout through inflateLayout and wraps the
 * result. It never attaches the view to the parent, so whoever calls inflate decides where the
 * returned root goes.
 */
package com.ralvirex.premiumapp3.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.ralvirex.premiumapp3.R

/** Hand-written view bindings of the booking-side screens (fragment_booking, fragment_place_booking, fragment_travel_program(_questions), fragment_user_profile). */
private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?): View = inflater.inflate(layout, parent, false)

/**
 * Exposes, from fragment_booking, the pickup and destination query rows with their search buttons,
 * the address status and result list, the quote fields (state, price, ETA, vendor message) and the
 * payment, promo, reward and book controls.
 */
class FragmentBookingBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    // requireViewById throws IllegalArgumentException when the id is not in rootView's tree, so
    // construction stops at the first missing view in declaration order.
    val pickupText: TextView = rootView.requireViewById(R.id.bookingPickupText)
    val pickupQuery: EditText = rootView.requireViewById(R.id.bookingPickupQuery)
    val pickupSearch: Button = rootView.requireViewById(R.id.bookingPickupSearch)
    val destinationText: TextView = rootView.requireViewById(R.id.bookingDestinationText)
    val destinationQuery: EditText = rootView.requireViewById(R.id.bookingDestinationQuery)
    val destinationSearch: Button = rootView.requireViewById(R.id.bookingDestinationSearch)
    val addressStatus: TextView = rootView.requireViewById(R.id.bookingAddressStatus)
    val addressList: LinearLayout = rootView.requireViewById(R.id.bookingAddressList)
    val quoteState: TextView = rootView.requireViewById(R.id.bookingQuoteState)
    val price: TextView = rootView.requireViewById(R.id.bookingPrice)
    val eta: TextView = rootView.requireViewById(R.id.bookingEta)
    val vendorMessage: TextView = rootView.requireViewById(R.id.bookingVendorMessage)
    val paymentMethod: Button = rootView.requireViewById(R.id.bookingPaymentMethod)
    val promoCode: EditText = rootView.requireViewById(R.id.bookingPromoCode)
    val promoApply: Button = rootView.requireViewById(R.id.bookingPromoApply)
    val useReward: CheckBox = rootView.requireViewById(R.id.bookingUseReward)
    val book: Button = rootView.requireViewById(R.id.bookingBook)

    companion object {
        // The parent only supplies layout parameters for the inflated root, because inflateLayout
        // passes attachToRoot false; the caller must add getRoot to a container itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentBookingBinding(inflateLayout(inflater, R.layout.fragment_booking, parent))
    }
}

/**
 * Holds the placing screen's progress bar, status text and its retry and done buttons; which of
 * them show is left to the caller.
 */
class FragmentPlaceBookingBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val progress: ProgressBar = rootView.requireViewById(R.id.placeBookingProgress)
    val status: TextView = rootView.requireViewById(R.id.placeBookingStatus)
    val retry: Button = rootView.requireViewById(R.id.placeBookingRetry)
    val done: Button = rootView.requireViewById(R.id.placeBookingDone)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentPlaceBookingBinding(inflateLayout(inflater, R.layout.fragment_place_booking, parent))
    }
}

/**
 * Holds the travel programme screen's title, the container its entries are added to and a back
 * button.
 */
class FragmentTravelProgramBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val list: LinearLayout = rootView.requireViewById(R.id.travelProgramList)
    val title: TextView = rootView.requireViewById(R.id.travelProgramTitle)
    val back: Button = rootView.requireViewById(R.id.travelProgramBack)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentTravelProgramBinding(inflateLayout(inflater, R.layout.fragment_travel_program, parent))
    }
}

/**
 * Holds the question screen's title, balance text, question container, status text and its check
 * and back buttons.
 */
class FragmentTravelProgramQuestionsBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val title: TextView = rootView.requireViewById(R.id.travelQuestionsTitle)
    val balance: TextView = rootView.requireViewById(R.id.travelQuestionsBalance)
    val list: LinearLayout = rootView.requireViewById(R.id.travelQuestionsList)
    val status: TextView = rootView.requireViewById(R.id.travelQuestionsStatus)
    val check: Button = rootView.requireViewById(R.id.travelQuestionsCheck)
    val back: Button = rootView.requireViewById(R.id.travelQuestionsBack)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentTravelProgramQuestionsBinding(inflateLayout(inflater, R.layout.fragment_travel_program_questions, parent))
    }
}

/**
 * Holds the profile picture with its camera button and upload status, the name, email and phone
 * texts, and a back button.
 */
class FragmentUserProfileBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView
    val image: ImageView = rootView.requireViewById(R.id.userProfileImage)
    val camera: Button = rootView.requireViewById(R.id.userProfileCamera)
    val imageStatus: TextView = rootView.requireViewById(R.id.userProfileImageStatus)
    val name: TextView = rootView.requireViewById(R.id.userProfileName)
    val email: TextView = rootView.requireViewById(R.id.userProfileEmail)
    val phone: TextView = rootView.requireViewById(R.id.userProfilePhone)
    val back: Button = rootView.requireViewById(R.id.userProfileBack)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = FragmentUserProfileBinding(inflateLayout(inflater, R.layout.fragment_user_profile, parent))
    }
}
