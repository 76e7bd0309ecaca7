package com.ralvirex.premiumapp3.services.registration.interfaces

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import com.ralvirex.premiumapp3.services.AnalyticsController
import com.ralvirex.premiumapp3.services.ContextProvider
import com.ralvirex.premiumapp3.services.data.CountryEntry
import com.ralvirex.premiumapp3.services.registration.OAuthController
import com.ralvirex.premiumapp3.utils.SingleObserverConsumableLiveData

/** What the login page asks of its controller (Koin: LoginController). */
interface ILoginActionController {
    fun flowName(): AnalyticsController.FLOW
    /**
     * Null until the country tables are ready, or when no candidate country is known to them.
     */
    fun getUserCountryEntry(): CountryEntry?
    fun getUserPhoneNumberWithoutDialCode(): String?
    /** A value when the number typed is not valid for the chosen country. */
    fun getTelephoneError(): SingleObserverConsumableLiveData<Unit>
    /** A value when the country tables or the chosen country changed. */
    fun getCountryCodesReady(): SingleObserverConsumableLiveData<Unit>
    /**
     * Passes on sign-in activity results.
     */
    fun onActivityResult(activityResult: ActivityResult?)
    /**
     * resultLauncher defaults to null.
     */
    fun onLoginClicked(type: OAuthController.OAuthTypes, contextProvider: ContextProvider, resultLauncher: ActivityResultLauncher<Intent>? = null)
    fun onContinueWithEmailClicked()
    fun onConfirmTelephoneClicked(telephone: String?)
    fun onDialCodeContainerClicked()
}
