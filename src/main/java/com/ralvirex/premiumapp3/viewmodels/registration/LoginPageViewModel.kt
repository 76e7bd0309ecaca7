/*
 * Backs the login screen by exposing which sign-in options are enabled, holding the phone number
 * the user types, and publishing stroke colour, text colour, country and continue-button state
 * through LiveData for the view to render. onCreate seeds the number from the injected controller.
 * onStart pushes the full UI state and attaches two observers to that controller, and onStop
 * detaches them. Each button handler logs an analytics action and then hands off to the controller
 * or the presentation controller. The continue button is enabled only while the number is
 * non-empty and country codes are ready, and that rule is computed in three places.
 */
package com.ralvirex.premiumapp3.viewmodels.registration

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.events.EVENT_SHOW_MAP
import com.ralvirex.premiumapp3.events.EVENT_UI_HIDE_TOAST
import com.ralvirex.premiumapp3.services.AnalyticsController
import com.ralvirex.premiumapp3.services.ContextProvider
import com.ralvirex.premiumapp3.services.ImageController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.data.CountryEntry
import com.ralvirex.premiumapp3.services.registration.OAuthController
import com.ralvirex.premiumapp3.services.registration.interfaces.ILoginActionController
import com.ralvirex.premiumapp3.viewmodels.AnalyticsScreenReporter
import com.ralvirex.premiumapp3.viewmodels.ScopeBaseViewModel
import com.ralvirex.premiumapp3.viewmodels.post
import org.koin.core.component.inject

class LoginPageViewModel : ScopeBaseViewModel(), AnalyticsScreenReporter {
    override val className: String = "LoginPageFragment"
    private val controller by inject<ILoginActionController>()

    override val flowName: () -> AnalyticsController.FLOW = { controller.flowName() }

    override val screenName: () -> String = { "Login" }

    /**
     * Null only until the first onCreate. After that it holds the typed number without its dial
     * code, or an empty string.
     */
    private var telephone: String? = null

    val countryCodeReadyLiveData = MutableLiveData<Boolean>()
    val countryEntryLiveData = MutableLiveData<CountryEntry>()
    val enableContinueLiveData = MutableLiveData<Boolean>()

    val containerStrokeColourLiveData = MutableLiveData<Int>()
    val telephoneTextColourLiveData = MutableLiveData<Int>()
    val animateTelephoneErrorLiveData = MutableLiveData<Unit>()
    val telephoneLiveData = MutableLiveData<String>()
    val telephoneUsage = MutableLiveData<String>()

    /**
     * Both colours are resolved once, at construction, from the application context.
     */
    private val errorColour = ContextCompat.getColor(ApplicationInstance.context, R.color.red)
    private val defaultEditTextColour = ContextCompat.getColor(ApplicationInstance.context, R.color.text_body)

    /**
     * Does nothing when phone sign-in is disabled, so the phone-related LiveData are then never
     * populated from here.
     */
    private fun setUiState() {
        if (isPhoneEnabled) {
            telephoneUsage.post(
                getString(
                    R.string.login_phone_usage,
                    getString(R.string.premium_app_name)
                )
            )
            telephoneLiveData.post(telephone)
            countryEntryLiveData.post(controller.getUserCountryEntry())
            countryCodeReadyLiveData.post(SettingsController.countryCodesReady)
            // With telephone "" the result is false. With "5551234" it is still false until
            // SettingsController reports that country codes are ready.
            enableContinueLiveData.post(!telephone.isNullOrEmpty() && SettingsController.countryCodesReady)
        }
    }

    val logo: Bitmap?
        get() = ImageController.loginLogoBitmap

    val isAppleEnabled: Boolean
        get() = SettingsController.isAppleSignInEnabled

    val isFacebookEnabled: Boolean
        get() = SettingsController.isFacebookSignInEnabled

    val isGoogleEnabled: Boolean
        get() = SettingsController.isGoogleSignInEnabled

    val isPhoneEnabled: Boolean
        get() = SettingsController.isPhoneSignInEnabled

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // The null check keeps a number the user already typed if onCreate runs again on the same
        // instance.
        if (telephone == null) {
            telephone = controller.getUserPhoneNumberWithoutDialCode() ?: ""
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        setUiState()
        EVENT_SET_ACTION_BAR_TITLE(false, EVENT_SET_ACTION_BAR_TITLE.NavigationMode.NONE)
        EVENT_SHOW_MAP(false)
        // observeForever is not bound to a lifecycle, so both observers must be removed in onStop.
        // Otherwise they would keep firing while the screen is stopped.
        controller.getTelephoneError().observeForever(telephoneErrorObserver, true)
        controller.getCountryCodesReady().observeForever(countryCodesReadyObserver, true)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        controller.getTelephoneError().removeObserver(telephoneErrorObserver)
        controller.getCountryCodesReady().removeObserver(countryCodesReadyObserver)
    }

    fun onActivityResult(activityResult: ActivityResult?) {
        controller.onActivityResult(activityResult)
    }

    /**
     * The back click is ignored unless the caller reports it as visible. No analytics action is
     * logged in that case.
     */
    fun onBackClicked(visible: Boolean) {
        if (visible) {
            logAction(AnalyticsController.ACTION.BACK)
            hideKeyboardLiveData.post()
            presentationController.finish()
        }
    }

    fun onContinueWithAppleClicked(contextProvider: ContextProvider) {
        logAction("AppleContinue")
        controller.onLoginClicked(OAuthController.OAuthTypes.Apple, contextProvider)
    }

    fun onContinueWithEmailClicked() {
        logAction("EmailContinue")
        controller.onContinueWithEmailClicked()
    }

    fun onContinueWithFacebookClicked(contextProvider: ContextProvider, resultLauncher: ActivityResultLauncher<Intent>) {
        logAction("FacebookContinue")
        controller.onLoginClicked(OAuthController.OAuthTypes.Facebook, contextProvider, resultLauncher)
    }

    fun onContinueWithGoogleClicked(contextProvider: ContextProvider, resultLauncher: ActivityResultLauncher<Intent>) {
        logAction("GoogleContinue")
        controller.onLoginClicked(OAuthController.OAuthTypes.Google, contextProvider, resultLauncher)
    }

    /**
     * The action is logged even when phone sign-in is disabled. In that case the method returns
     * false and the controller is not called. The number is passed as typed, which may be empty.
     */
    fun onContinueWithPhoneClicked(): Boolean {
        logAction("PhoneContinue")
        if (!isPhoneEnabled)
            return false
        hideKeyboardLiveData.post()
        controller.onConfirmTelephoneClicked(telephone)
        return true
    }

    fun onDialCodeContainerClicked() {
        logAction("AreaCode")
        controller.onDialCodeContainerClicked()
    }

    /**
     * The stroke takes the configured secondary colour while the field has focus and is
     * transparent otherwise.
     */
    fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            containerStrokeColourLiveData.post(SettingsController.secondaryColour)
        } else {
            containerStrokeColourLiveData.post(Color.TRANSPARENT)
        }
    }

    fun onInputChanged(changedText: String) {
        // Register the user interaction with the UI with this, this will be picking up the user interaction with the text field
        // and stop the toast messages from showing.
        EVENT_UI_HIDE_TOAST(true)
        // Stores the raw text and recomputes the continue state with the same rule as setUiState.
        telephone = changedText
        enableContinueLiveData.post(changedText.isNotEmpty() && SettingsController.countryCodesReady)
        // Resetting the text colour and forcing the focused stroke undoes the red error styling
        // set by telephoneErrorObserver.
        telephoneTextColourLiveData.post(defaultEditTextColour)
        onFocusChanged(true)
    }

    fun onTermsClicked() {
        logAction("Policies")
        presentationController.showDataUsage()
    }

    /**
     * Fires when the controller signals that country codes are ready. It then refreshes the
     * country entry and re-evaluates the continue button against the current number.
     */
    private val countryCodesReadyObserver = Observer<Unit> {
        countryEntryLiveData.post(controller.getUserCountryEntry())
        countryCodeReadyLiveData.post(SettingsController.countryCodesReady)
        enableContinueLiveData.post(!telephone.isNullOrEmpty() && SettingsController.countryCodesReady)
    }

    /**
     * Marks the field as invalid with red stroke and text and triggers the shake animation. This
     * styling persists until the next input change resets it.
     */
    private val telephoneErrorObserver = Observer<Unit> {
        containerStrokeColourLiveData.post(errorColour)
        telephoneTextColourLiveData.post(errorColour)
        animateTelephoneErrorLiveData.post()
    }
}
