/*
 * Builds one button per program in BookingController.accountTravelPrograms, read once each time
 * the view is created. Each button is inserted just before the list's last child. A picked program
 * goes to the questions screen through the Koin-injected PresentationController when it has
 * questions or a balance. Otherwise it is set on BookingController and the place booking screen is
 * shown.
 */
package com.ralvirex.premiumapp3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.FragmentTravelProgramBinding
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.feeddata.GetTravelProgramContent
import com.ralvirex.premiumapp3.services.BookingController
import com.ralvirex.premiumapp3.services.PresentationController
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** Lists the travel programs of the selected travel account; the one picked is booked on, after its questions when it has any. */
class TravelProgramFragment : BaseFragment<FragmentTravelProgramBinding>(), KoinComponent {
    override val fragmentTag: String
        get() = FRAGMENT_TAG

    private val presentationController: PresentationController by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTravelProgramBinding.inflate(inflater, container)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.back.setOnClickListener { onBackKeyPressed() }
        val programs = BookingController.accountTravelPrograms
        // With no programs only the title changes; no buttons are added and Back stays.
        if (programs.isEmpty()) binding.title.setText(R.string.travel_program_none)
        // With only Back in the list, childCount - 1 is 0. After the first program the list is
        // [P1, Back], so the next program goes to index 1 and the programs keep their order.
        programs.forEach { program ->
            // Each program goes above the Back button.
            binding.list.addView(Button(requireContext()).apply {
                // A program without a name shows its id.
                text = program.name ?: program.id.toString()
                isAllCaps = false
                setOnClickListener { onProgramPicked(program) }
            }, binding.list.childCount - 1)
        }
    }

    override fun onStart() {
        super.onStart()
        EVENT_SET_ACTION_BAR_TITLE(true, EVENT_SET_ACTION_BAR_TITLE.NavigationMode.BACK)
    }

    /** As BookingController does for a single program: questions or a balance go through the questions screen first. */
    private fun onProgramPicked(program: GetTravelProgramContent) {
        // BookingController.travelProgram is set only on the direct path; the questions screen
        // sets it itself once every answer is accepted.
        if (program.hasValidationQuestions() || program.hasBalance()) {
            presentationController.showTravelProgramQuestionsFragment(program)
        } else {
            BookingController.travelProgram = program
            presentationController.showPlaceBooking()
        }
    }

    companion object {
        const val FRAGMENT_TAG = "TravelProgramFragment"
    }
}
