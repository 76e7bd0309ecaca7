/*
 * Runs the login screen, offering either phone-number login or, when phone login is off, email
 * login, plus optional Google, Facebook and Apple buttons. onCreateView inflates the binding,
 * attaches the view model to the fragment lifecycle and shows or hides each section from the view
 * model's enabled flags. onViewCreated wires clicks, focus, typing and keyboard actions to
 * view-model calls, then subscribes to its LiveData. User input goes to the view model, and
 * padding, colours, country data, phone text and error shakes come back through the observers.
 */
package com.ralvirex.premiumapp3.ui.fragments.registration

import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.databinding.LoginPageBinding
import com.ralvirex.premiumapp3.services.CrashlyticsController
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment
import com.ralvirex.premiumapp3.utils.AnimationUtility
import com.ralvirex.premiumapp3.utils.SimpleTextWatcher
import com.ralvirex.premiumapp3.utils.hideKeyboard
import com.ralvirex.premiumapp3.viewmodels.registration.LoginPageViewModel

class LoginPageFragment : BaseFragment<LoginPageBinding>(), TextView.OnEditorActionListener {

    companion object {
        const val FRAGMENT_TAG = "LoginPageFragment"
    }

    internal val viewModel: LoginPageViewModel by getViewModel()

    //shakes the telephone container when the entered number is rejected
    private val animErrorShake = TranslateAnimation(
        Animation.ABSOLUTE, -6f, Animation.ABSOLUTE, 6f,
        Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f
    ).apply {
        // With CycleInterpolator(3f), the -6 to 6 px swing repeats three times within these 500
        // ms, so each back-and-forth takes about 167 ms.
        duration = 500
        interpolator = CycleInterpolator(3f)
    }

    override val fragmentTag: String
        get() = FRAGMENT_TAG

    //####################################  code  ####################################

    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Every result from a launched sign-in activity is passed to the view model as is,
        // whatever its result code.
        viewModel.onActivityResult(it)
    }

    /**
     * Reads each social label's current paint text size. If the smallest and largest differ, each
     * label gets uniform autosizing from 1 px up to the smallest size, in 1 px steps. For example,
     * sizes 42.0, 42.7 and 36.5 give 42 versus 36, so all four labels are capped at 36 px.
     */
    private fun resizeButtonTextSizeToAllMatch() {
        val idBoxes = listOf(
            binding.continueWithEmailText,
            binding.continueWithGoogleText,
            binding.continueWithFacebookText,
            binding.continueWithAppleText,
        )

        val minTextSize = idBoxes.minOf { it.paint.textSize }
        val maxTextSize = idBoxes.maxOf { it.paint.textSize }
        // Only whole-pixel parts are compared, so 36.2 and 36.8 count as equal and autosizing
        // stays untouched.
        if (minTextSize.toInt() != maxTextSize.toInt()) {
            idBoxes.forEach {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(it, 1, minTextSize.toInt(), 1, TypedValue.COMPLEX_UNIT_PX)
                // Sets the same text again so the label is laid out anew under the autosize limits
                // just applied.
                it.text = it.text
            }
        }
    }

    private fun setUpObservers() {
        viewModel.topPaddingLiveData.observe(viewLifecycleOwner) {
            binding.root.setPadding(0, it, 0, 0)
        }

        viewModel.primaryColourStateListLiveData.observe(viewLifecycleOwner) {
            binding.loginContinue.setCardBackgroundColor(it)
            binding.loginContinue.isSelected = true
        }
        viewModel.primaryContrastColourLiveData.observe(viewLifecycleOwner) {
            binding.loginContinueText.setTextColor(it)
        }

        viewModel.hideKeyboardLiveData.observe(viewLifecycleOwner) {
            binding.hideKeyboard()
        }

        viewModel.enableContinueLiveData.observe(viewLifecycleOwner) {
            binding.loginContinue.isEnabled = it
        }

        viewModel.telephoneUsage.observe(viewLifecycleOwner) {
            binding.loginPhoneUsage.text = it
        }

        // The watcher is detached while the view model's text is written, so this programmatic
        // change is not fed back through onInputChanged.
        viewModel.telephoneLiveData.observe(viewLifecycleOwner) {
            binding.telephoneInput.removeTextChangedListener(textWatcher)
            binding.telephoneInput.setText(it)
            binding.telephoneInput.addTextChangedListener(textWatcher)
        }

        // Until the country code is ready, only the progress bar shows, the dial-code container is
        // hidden and the phone field cannot be edited.
        viewModel.countryCodeReadyLiveData.observe(viewLifecycleOwner) {
            binding.telephoneCountryProgressBar.visibility = if (it) View.GONE else View.VISIBLE
            binding.telephoneDialCodeContainer.countryArrow.visibility = if (it) View.VISIBLE else View.GONE
            binding.telephoneDialCodeContainer.intDialCode.visibility = if (it) View.VISIBLE else View.GONE
            binding.telephoneDialCodeContainer.root.visibility = if (it) View.VISIBLE else View.GONE
            binding.telephoneInput.isEnabled = it
        }

        // A null entry leaves the previous dial code and flag icon on screen.
        viewModel.countryEntryLiveData.observe(viewLifecycleOwner) { entry ->
            entry ?: return@observe
            binding.telephoneDialCodeContainer.intDialCode.setText(entry.dialCode)
            binding.telephoneDialCodeContainer.countryIcon.setImageDrawable(ContextCompat.getDrawable(requireContext(), entry.res))
        }

        viewModel.containerStrokeColourLiveData.observe(viewLifecycleOwner) {
            binding.loginTelephoneContainer.setStrokeColor(it)
        }

        // The emitted value is unused; each emission restarts the shake.
        viewModel.animateTelephoneErrorLiveData.observe(viewLifecycleOwner) {
            binding.loginTelephoneContainer.startAnimation(animErrorShake)
        }
        viewModel.telephoneTextColourLiveData.observe(viewLifecycleOwner) {
            binding.telephoneInput.setTextColor(it)
        }
    }

    override fun onBackKeyPressed() {
        // Passes the fragment's own visibility, not a view's, so the view model can tell whether
        // this screen is the one showing.
        viewModel.onBackClicked(isVisible)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = LoginPageBinding.inflate(inflater, container, false)
        // Registered on the fragment lifecycle rather than viewLifecycleOwner, so the view model
        // gets the fragment's own lifecycle events.
        lifecycle.addObserver(viewModel)

        val phone = viewModel.isPhoneEnabled

        binding.loginPhoneTitle.isVisible = phone
        binding.loginContinue.isVisible = phone
        // The "or" divider appears only when the phone row and at least one social button are both
        // shown. For example, phone on with only Google enabled shows it, while phone on with no
        // social providers hides it.
        binding.loginOr.isVisible = phone && (viewModel.isGoogleEnabled || viewModel.isFacebookEnabled || viewModel.isAppleEnabled)
        binding.loginTelephoneContainer.isVisible = phone
        binding.loginPhoneUsage.isVisible = phone

        // Email is the alternative to phone: for any value of the phone flag, exactly one of the
        // two titles and actions is visible.
        binding.loginEmailTitle.isVisible = !phone
        binding.continueWithEmail.isVisible = !phone
        binding.continueWithGoogle.isVisible = viewModel.isGoogleEnabled
        binding.continueWithFacebook.isVisible = viewModel.isFacebookEnabled
        binding.continueWithApple.isVisible = viewModel.isAppleEnabled

        binding.loginLogo.setImageBitmap(viewModel.logo)
        binding.loginLogo.clipToOutline = true

        binding.root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on the first layout, so the size matching runs once,
                // after the labels have measured text sizes.
                v.removeOnLayoutChangeListener(this)
                resizeButtonTextSizeToAllMatch()
            }
        })

        return binding.root
    }

    /**
     * Although declared below onCreateView, this property is initialised when the fragment is
     * constructed, so it exists before onViewCreated attaches it.
     */
    private val textWatcher = SimpleTextWatcher {
        viewModel.onInputChanged(it)
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the keyboard's Go action submits. The view model's answer decides whether the event
        // counts as consumed; any other action returns false and gets default handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
            return viewModel.onContinueWithPhoneClicked()
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.telephoneInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            viewModel.onFocusChanged(hasFocus)
        }

        binding.telephoneInput.addTextChangedListener(textWatcher)
        binding.telephoneInput.setOnEditorActionListener(this)

        binding.loginContinue.setOnClickListener {
            viewModel.onContinueWithPhoneClicked()
        }

        binding.telephoneDialCodeContainer.root.setOnClickListener {
            viewModel.onDialCodeContainerClicked()
        }

        binding.continueWithEmail.setOnClickListener {
            viewModel.onContinueWithEmailClicked()
        }

        binding.continueWithGoogle.setOnClickListener {
            viewModel.onContinueWithGoogleClicked(contextProvider, resultLauncher)
        }

        binding.continueWithFacebook.setOnClickListener {
            viewModel.onContinueWithFacebookClicked(contextProvider, resultLauncher)
        }

        binding.continueWithApple.setOnClickListener {
            viewModel.onContinueWithAppleClicked(contextProvider)
        }

        binding.loginTermsText.setOnClickListener {
            viewModel.onTermsClicked()
        }

        // Observers are set up after the listeners, so a phone value that is already pending is
        // written with the watcher attached and is safely removed and re-added around setText.
        setUpObservers()

        // A failure to report the screen as fully drawn is recorded and does not interrupt setup.
        try {
            requireActivity().reportFullyDrawn()
        } catch (ex: Exception) {
            CrashlyticsController.recordException(ex)
        }
    }

    //####################################  animation  ####################################

    override fun setupAnimations() {
        // Maps this layout's view ids onto the shared registration animation roles; the
        // privacy-text role is filled by the phone-usage label.
        AnimationUtility.setupRegisterAnimations(
            fragment = this,
            bgImageId = R.id.loginBackground,
            logoImageId = R.id.loginLogo,
            nameId = R.id.loginName,
            phoneTitleId = R.id.loginPhoneTitle,
            emailTitleId = R.id.loginEmailTitle,
            telephoneContainerId = R.id.loginTelephoneContainer,
            continueId = R.id.loginContinue,
            orId = R.id.loginOr,
            emailCButtonId = R.id.continueWithEmail,
            googleCButtonId = R.id.continueWithGoogle,
            facebookCButtonId = R.id.continueWithFacebook,
            appleCButtonId = R.id.continueWithApple,
            termsTextId = R.id.loginTermsText,
            privacyTextId = R.id.loginPhoneUsage
        )
    }
}
