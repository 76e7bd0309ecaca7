/*
 * Binds the booking screen to two view models. BookingViewModel holds the journey state and takes
 * the booking actions, and AddAddressViewModel runs address searches for either stage and reports
 * the results and a status. Both are added as observers of the fragment's lifecycle. The views
 * only forward clicks and draw LiveData. Each batch of search results is rebuilt as one button per
 * address. Picking a button clears that stage's query field and passes the address and its stage
 * back to AddAddressViewModel.
 */
package com.ralvirex.premiumapp3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.core.view.isVisible
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.FragmentBookingBinding
import com.ralvirex.premiumapp3.feeddata.BookingContent.StageType
import com.ralvirex.premiumapp3.viewmodels.AddAddressViewModel
import com.ralvirex.premiumapp3.viewmodels.BookingViewModel

/** The booking screen: pickup and destination found by query, the quote, payment method, promo code, reward and Book. */
class BookingFragment : BaseFragment<FragmentBookingBinding>() {
    override val fragmentTag: String
        get() = FRAGMENT_TAG

    /**
     * Comes from the fragment-scoped getViewModel, so it is created lazily on first use and the
     * same instance survives configuration changes.
     */
    private val viewModel: BookingViewModel by getViewModel()
    private val addressViewModel: AddAddressViewModel by getViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentBookingBinding.inflate(inflater, container)
        // onCreateView runs again when the screen comes back from the back stack, but
        // LifecycleRegistry ignores an observer that is already added, so each view model stays
        // registered once.
        lifecycle.addObserver(viewModel)
        lifecycle.addObserver(addressViewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpSearch(binding.pickupQuery, binding.pickupSearch, StageType.PICKUP)
        setUpSearch(binding.destinationQuery, binding.destinationSearch, StageType.DROP_OFF)
        binding.paymentMethod.setOnClickListener { viewModel.onPaymentMethodClicked() }
        binding.promoApply.setOnClickListener { viewModel.onPromoCodeEntered(binding.promoCode.text.toString()) }
        binding.useReward.setOnCheckedChangeListener { _, checked -> viewModel.onUseRewardChanged(checked) }
        binding.book.setOnClickListener { viewModel.onBookClicked() }

        // Only the top padding is set, and the other sides become zero.
        viewModel.topPaddingLiveData.observe(viewLifecycleOwner) { binding.root.setPadding(0, it, 0, 0) }
        // Every emission redraws the whole screen from one state object, so no view keeps a value
        // from an earlier state.
        viewModel.stateLiveData.observe(viewLifecycleOwner) { state ->
            binding.pickupText.text = state.pickup ?: getString(R.string.booking_not_set)
            binding.destinationText.text = state.destination ?: getString(R.string.booking_not_set)
            binding.quoteState.text = state.quote
            binding.price.text = state.price
            // An empty string hides its view instead of showing a blank row; eta and vendor
            // message follow the same rule.
            binding.price.isVisible = state.price.isNotEmpty()
            binding.eta.text = state.eta
            binding.eta.isVisible = state.eta.isNotEmpty()
            binding.vendorMessage.text = state.vendorMessage
            binding.vendorMessage.isVisible = state.vendorMessage.isNotEmpty()
            binding.paymentMethod.text = state.paymentMethod
            binding.useReward.isVisible = state.rewardAllowed
            // The checked-change listener is already set, so CompoundButton calls it when this
            // value differs, which reports the state's own value back through onUseRewardChanged.
            binding.useReward.isChecked = state.useReward
            binding.book.isEnabled = state.canBook
        }
        // A null status hides the line; otherwise the value is a string resource id.
        addressViewModel.statusLiveData.observe(viewLifecycleOwner) {
            binding.addressStatus.isVisible = it != null
            if (it != null) binding.addressStatus.setText(it)
        }
        addressViewModel.addressesLiveData.observe(viewLifecycleOwner) { addresses ->
            val stage = addressViewModel.stage
            // The list is rebuilt from scratch on each emission; an empty list leaves no buttons.
            binding.addressList.removeAllViews()
            addresses.forEach { address ->
                binding.addressList.addView(Button(requireContext()).apply {
                    text = BookingViewModel.addressText(address)
                    isAllCaps = false
                    setOnClickListener {
                        (if (stage == StageType.PICKUP) binding.pickupQuery else binding.destinationQuery).text.clear()
                        addressViewModel.onAddressPicked(address, stage)
                    }
                })
            }
        }
    }

    /**
     * The Search button and the keyboard's search action send the same query and stage. The
     * listener returns true only for IME_ACTION_SEARCH, so any other editor action keeps its
     * default handling.
     */
    private fun setUpSearch(query: EditText, search: Button, stage: StageType) {
        search.setOnClickListener { addressViewModel.onQueryEntered(query.text.toString(), stage) }
        query.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                addressViewModel.onQueryEntered(query.text.toString(), stage)
                true
            } else false
        }
    }

    companion object {
        const val FRAGMENT_TAG = "BookingFragment"
    }
}
