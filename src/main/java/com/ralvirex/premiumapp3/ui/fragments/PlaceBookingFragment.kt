/*
 * Places the booking the first time the screen starts, then follows EVENT_PLACE_BOOKING_STATE
 * events on the Bus while started. The state is kept in a field as well as drawn. Events that
 * arrive while the view is gone still update the field, and onViewCreated redraws from it. The
 * same state decides what back does: nothing while placing, clear the stack once placed, the base
 * behaviour after a failure. Retry calls placeBooking again and Done acts as back.
 */
package com.ralvirex.premiumapp3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.FragmentPlaceBookingBinding
import com.ralvirex.premiumapp3.events.EVENT_INSETS
import com.ralvirex.premiumapp3.events.EVENT_PLACE_BOOKING_STATE
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.services.BookingController
import com.ralvirex.premiumapp3.services.PlaceBookingController
import com.ralvirex.premiumapp3.services.ServiceController
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Places the booking once shown (PlaceBookingController.placeBooking) and shows its progress and result. */
class PlaceBookingFragment : BaseFragment<FragmentPlaceBookingBinding>() {
    override val fragmentTag: String
        get() = FRAGMENT_TAG

    /**
     * onStart runs again after every stop, for example when the app returns from the background;
     * this flag keeps placeBooking to one automatic call per fragment instance.
     */
    private var placingStarted = false
    /**
     * Starts at PLACING so the first draw, before any event, shows the progress.
     */
    private var state = EVENT_PLACE_BOOKING_STATE.State.PLACING

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPlaceBookingBinding.inflate(inflater, container)
        // The first padding comes from BaseViewModel.topInset, and later EVENT_INSETS events
        // replace it.
        binding.root.setPadding(0, BaseViewModel.topInset, 0, 0)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.retry.setOnClickListener { PlaceBookingController.placeBooking() }
        binding.done.setOnClickListener { onBackKeyPressed() }
        // Redraws the last known state. The booking id is not kept, so a PLACED screen redrawn
        // here shows the message without the id.
        show(state, null)
    }

    override fun onStart() {
        super.onStart()
        // Registering before placeBooking lets this fragment receive state events that
        // placeBooking posts straight away, because they are not sticky.
        Bus.registerSubscriber(this)
        EVENT_SET_ACTION_BAR_TITLE(true, EVENT_SET_ACTION_BAR_TITLE.NavigationMode.NONE)
        if (!placingStarted) {
            placingStarted = true
            PlaceBookingController.placeBooking()
        }
    }

    override fun onStop() {
        // Events posted while stopped are not delivered, so a result arriving then stays undrawn
        // until another state event comes.
        Bus.unregisterSubscriber(this)
        super.onStop()
    }

    /**
     * While placing, back does nothing; once placed (PlaceBookingController has cleared the booking) every stacked
     * screen goes and the booking screen under them comes back.
     */
    override fun onBackKeyPressed() {
        when (state) {
            EVENT_PLACE_BOOKING_STATE.State.PLACING -> return
            EVENT_PLACE_BOOKING_STATE.State.PLACED -> {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the parent back
                // stack.
                parentFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                ServiceController.sendUIStateRequest()
            }
            // After a failure, back pops one screen, or finishes the activity when nothing is
            // stacked.
            EVENT_PLACE_BOOKING_STATE.State.FAILED -> super.onBackKeyPressed()
        }
    }

    private fun show(state: EVENT_PLACE_BOOKING_STATE.State, bookingId: Long?) {
        this.state = state
        // The state is stored before the binding check, so it is kept even when there is no view
        // to draw.
        val b = _binding ?: return
        b.progress.isVisible = state == EVENT_PLACE_BOOKING_STATE.State.PLACING
        b.retry.isVisible = state == EVENT_PLACE_BOOKING_STATE.State.FAILED
        // Done shows for both PLACED and FAILED.
        b.done.isVisible = state != EVENT_PLACE_BOOKING_STATE.State.PLACING
        b.status.text = when (state) {
            EVENT_PLACE_BOOKING_STATE.State.PLACING -> getString(R.string.place_booking_placing)
            // For example, bookingId 123 fills place_booking_placed_id with 123; a null id uses
            // the message without a number.
            EVENT_PLACE_BOOKING_STATE.State.PLACED -> if (bookingId != null) getString(R.string.place_booking_placed_id, bookingId) else getString(R.string.place_booking_placed)
            // listOfNotNull drops a null failure message. A message of "Card declined" gives two
            // lines, and null gives only the general failure text.
            EVENT_PLACE_BOOKING_STATE.State.FAILED -> listOfNotNull(getString(R.string.place_booking_failed), BookingController.displayFailureMessage).joinToString("\n")
        }
    }

    /**
     * MAIN delivery is needed because show touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleState(event: EVENT_PLACE_BOOKING_STATE) {
        show(event.state, event.bookingId)
    }

    @Subscribe
    fun handleEventInset(event: EVENT_INSETS) {
        // Without a thread mode EventBus delivers on the posting thread, which may not be the main
        // one, so the padding is set in a posted Runnable. The view is read again inside because
        // it may be gone by then.
        view?.post { view?.setPadding(0, event.top, 0, 0) }
    }

    companion object {
        const val FRAGMENT_TAG = "PlaceBookingFragment"
    }
}
