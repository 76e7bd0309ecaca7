/*
 * Shows one travel program passed as a serialized argument. For each question it adds a label, an
 * answer field and a result line, keeping the field and the line in maps keyed by question id.
 * Check sends one validation per question through BookingController. Each response comes back as a
 * Bus event and marks its question accepted or not. Once every question is accepted, the program
 * is set on BookingController and the place booking screen is shown. A program with no questions
 * books as soon as Check is pressed.
 */
package com.ralvirex.premiumapp3.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.FragmentTravelProgramQuestionsBinding
import com.ralvirex.premiumapp3.events.EVENT_INSETS
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR
import com.ralvirex.premiumapp3.events.EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE
import com.ralvirex.premiumapp3.feeddata.GetTravelProgramContent
import com.ralvirex.premiumapp3.services.BookingController
import com.ralvirex.premiumapp3.services.PresentationController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel
import org.greenrobot.eventbus.Subscribe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** A travel program's questions (and balance): each answer is checked with ValidateTravelProgramQA; all accepted books on the program. */
class TravelProgramQuestionsFragment : BaseFragment<FragmentTravelProgramQuestionsBinding>(), KoinComponent {
    override val fragmentTag: String
        get() = FRAGMENT_TAG

    private val presentationController: PresentationController by inject()

    /**
     * Read lazily from the arguments set by newInstance, so the content survives recreation of the
     * fragment. Missing arguments throw.
     */
    private val content: GetTravelProgramContent by lazy { requireArguments().getSerializable(ARG_CONTENT) as GetTravelProgramContent }
    /**
     * Null questions count as none, which makes Check book straight away.
     */
    private val questions get() = content.questions.orEmpty()

    // Touched on the main thread only.
    private val answers = HashMap<Long, EditText>()
    /**
     * The keys of results are the question ids that must all be accepted before booking.
     */
    private val results = HashMap<Long, TextView>()
    /**
     * Emptied at the start of each Check, so only responses from the latest round count.
     */
    private val accepted = HashSet<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentTravelProgramQuestionsBinding.inflate(inflater, container)
        binding.root.setPadding(0, BaseViewModel.topInset, 0, 0)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content.name?.let { binding.title.text = it }
        content.balance?.let {
            binding.balance.isVisible = true
            // Formatted in the quote's currency, or the settings default when there is no quote
            // currency.
            binding.balance.text = getString(R.string.travel_program_balance, SettingsController.getCurrencyFormattedString(BookingController.quoteCurrency ?: SettingsController.defaultCurrency, it))
        }
        // A recreated view builds new fields, so old entries would point at detached views.
        answers.clear()
        results.clear()
        questions.forEach { question ->
            binding.list.addView(TextView(requireContext()).apply {
                text = question.text
                textSize = 16f
                setTextColor(0xFF212121.toInt())
            })
            answers[question.id] = EditText(requireContext()).apply { setHint(R.string.travel_program_answer_hint) }.also { binding.list.addView(it) }
            results[question.id] = TextView(requireContext()).apply { textSize = 14f }.also { binding.list.addView(it) }
        }
        binding.check.setOnClickListener { onCheckClicked() }
        binding.back.setOnClickListener { onBackKeyPressed() }
    }

    override fun onStart() {
        super.onStart()
        Bus.registerSubscriber(this)
        EVENT_SET_ACTION_BAR_TITLE(true, EVENT_SET_ACTION_BAR_TITLE.NavigationMode.BACK)
    }

    override fun onStop() {
        Bus.unregisterSubscriber(this)
        super.onStop()
    }

    private fun onCheckClicked() {
        // Called before each new round of validations.
        BookingController.clearValidateTravelProgram()
        accepted.clear()
        if (questions.isEmpty()) {
            bookOnProgram()
            return
        }
        binding.status.setText(R.string.travel_program_checking)
        questions.forEach { question ->
            results[question.id]?.text = ""
            // Sends null as the answer when a question has no field.
            BookingController.validateTravelProgram(content.id, question.id, answers[question.id]?.text?.toString())
        }
    }

    private fun bookOnProgram() {
        BookingController.travelProgram = content
        presentationController.showPlaceBooking()
    }

    @Subscribe
    fun handleEventInset(event: EVENT_INSETS) {
        view?.post { view?.setPadding(0, event.top, 0, 0) }
    }

    /**
     * Delivered on the posting thread, so all work is posted to the view's thread, where the maps
     * are used.
     */
    @Subscribe
    fun handle(event: EVENT_VALIDATE_TRAVEL_PROGRAM_QA_RESPONSE) {
        view?.post {
            // Ignores a response for a question id this view does not know, for example one left
            // over from an earlier view.
            val result = results[event.questionId] ?: return@post
            result.setText(if (event.content) R.string.travel_program_answer_ok else R.string.travel_program_answer_wrong)
            result.setTextColor(if (event.content) 0xFF1B5E20.toInt() else 0xFFB00020.toInt())
            // A wrong answer removes the id, so a later rejection overrides an earlier acceptance.
            if (event.content) accepted.add(event.questionId) else accepted.remove(event.questionId)
            // Take questions 7 and 9. A true response for 7 gives {7}, which is not all keys. A
            // true response for 9 gives {7, 9}, which books. If 9 came back false instead, no line
            // is blank, so the next branch only clears the status.
            if (accepted.containsAll(results.keys)) {
                binding.status.text = ""
                bookOnProgram()
            } else if (results.values.none { it.text.isEmpty() }) {
                binding.status.text = ""
            }
        }
    }

    @Subscribe
    fun handle(event: EVENT_VALIDATE_TRAVEL_PROGRAM_QA_ERROR) {
        // Uses the nullable binding because the view may be gone when the Runnable runs.
        view?.post { _binding?.status?.setText(R.string.travel_program_check_error) }
    }

    companion object {
        const val FRAGMENT_TAG = "TravelProgramQuestionsFragment"
        private const val ARG_CONTENT = "content"

        /**
         * The content travels as a Serializable argument rather than a constructor parameter, so
         * the system can recreate the fragment with it.
         */
        fun newInstance(content: GetTravelProgramContent) = TravelProgramQuestionsFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_CONTENT, content) }
        }
    }
}
