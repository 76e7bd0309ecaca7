package com.ralvirex.premiumapp3.services.registration

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_COUNTRY_CODES_READY
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW
import com.ralvirex.premiumapp3.feed.ConfirmOTPCode
import com.ralvirex.premiumapp3.feed.ConfirmTelephone
import com.ralvirex.premiumapp3.feed.Login
import com.ralvirex.premiumapp3.feed.OAuthLogin
import com.ralvirex.premiumapp3.feed.SendOTPCode
import com.ralvirex.premiumapp3.feeddata.SignInResult
import com.ralvirex.premiumapp3.services.AnalyticsController
import com.ralvirex.premiumapp3.services.ContextProvider
import com.ralvirex.premiumapp3.services.LocationController
import com.ralvirex.premiumapp3.services.PreferencesController
import com.ralvirex.premiumapp3.services.PresentationController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.data.CountryEntry
import com.ralvirex.premiumapp3.services.registration.interfaces.ILoginActionController
import com.ralvirex.premiumapp3.ui.activities.MainActivity
import com.ralvirex.premiumapp3.utils.SingleObserverConsumableLiveData
import com.ralvirex.premiumapp3.utils.UiUtility
import org.greenrobot.eventbus.Subscribe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The login page's actions: phone sign-in (number check, ConfirmTelephone, SendOTPCode, code
 * dialog, ConfirmOTPCode), email sign-in (v2/Login), Google/Facebook/Apple sign-in (OAuthLogin)
 * and the country picker. Every accepted sign-in ends in ProfileController.signIn.
 */
class LoginController : BaseAuthController(), ILoginActionController, KoinComponent {
    private val presentationController by inject<PresentationController>()
    /**
     * Dialogs must be built on the UI thread, but network callbacks and Bus events may arrive on
     * others.
     */
    private val main = Handler(Looper.getMainLooper())
    private val telephoneError = SingleObserverConsumableLiveData<Unit>()

    /** The country picked in the dial-code list (SettingsController country id). */
    @Volatile
    private var selectedCountryId: String? = null

    override fun flowName(): AnalyticsController.FLOW = AnalyticsController.FLOW.LOGIN

    override fun getTelephoneError(): SingleObserverConsumableLiveData<Unit> = telephoneError

    override fun getCountryCodesReady(): SingleObserverConsumableLiveData<Unit> = countryCodesReadyLiveData

    /** Picked country, else the last user's, else the agent's, else the located or device country. */
    override fun getUserCountryEntry(): CountryEntry? {
        // Null until the tables load; the page waits for getCountryCodesReady and asks again.
        if (!SettingsController.countryCodesReady) return null
        // Order is the priority. Agent and located codes are uppercased and mapped to ids; stored
        // ids are used as they are.
        val countryIds = listOf(selectedCountryId, PreferencesController.getPreviousLoginDetails()?.countryId) +
            listOf(SettingsController.agentCountryCode, LocationController.countryCode).map { code ->
                code?.let { SettingsController.getCountryID(it.uppercase()) }
            }
        // Ids the tables do not know are skipped, so an outdated previous-login country falls
        // through to the agent's country.
        return countryIds.firstNotNullOfOrNull { SettingsController.getCountryEntry(it) }
    }

    override fun getUserPhoneNumberWithoutDialCode(): String? =
        ProfileController.getTelephone() ?: PreferencesController.getPreviousLoginDetails()?.telephone

    override fun onActivityResult(activityResult: ActivityResult?) = OAuthController.onActivityResult(activityResult)

    /** A picked country the new tables no longer know is dropped before the page is told. */
    @Subscribe
    override fun handle(event: EVENT_COUNTRY_CODES_READY) {
        // Cleared before notifying, so the page's re-read already falls back to the next country.
        selectedCountryId?.let { if (SettingsController.getCountryEntry(it) == null) selectedCountryId = null }
        super.handle(event)
    }

    //####################################  phone  ####################################

    override fun onConfirmTelephoneClicked(telephone: String?) {
        val entry = getUserCountryEntry()
        val util = PhoneNumberUtil.getInstance()
        // Parsing with the country's region reads a number typed without "+" as a local number;
        // unparseable input becomes null.
        val number = try {
            entry?.let { util.parse(telephone.orEmpty(), it.code) }
        } catch (e: NumberParseException) {
            null
        }
        // A missing country, an unparseable number and an invalid number all show the same error.
        if (entry == null || number == null || !util.isValidNumberForRegion(number, entry.code)) {
            telephoneError.postValue(Unit)
            return
        }
        // Kept only once the number is valid for it, so later reads return this country first.
        selectedCountryId = entry.countryId
        progress(true)
        // E.164 form: "+", dial code and digits with no spaces or punctuation.
        ConfirmTelephone.perform(util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)) { confirmed ->
            if (!confirmed.isSuccess) {
                // Each failure path hides the overlay before the dialog opens.
                progress(false)
                refused(confirmed.payload?.message)
                return@perform
            }
            // Uses the number returned in the reply, not the one formatted locally.
            SendOTPCode.perform(confirmed.telephone) { sent ->
                progress(false)
                if (sent.isSuccess) {
                    // 0 when the reply has no initialised content; 0 means the code field gets no
                    // length limit.
                    askForCode(sent.telephone, sent.payload?.takeIf { it.isContentInitialised }?.content?.codeLength ?: 0)
                } else {
                    refused(sent.payload?.message)
                }
            }
        }
    }

    private fun askForCode(telephone: String, codeLength: Int) = onMain { activity ->
        val input = EditText(activity).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            if (codeLength > 0) filters = arrayOf(InputFilter.LengthFilter(codeLength))
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.account_code_title)
            .setMessage(activity.getString(R.string.account_code_message, telephone))
            .setView(input)
            .setPositiveButton(R.string.account_ok) { _, _ ->
                progress(true)
                // The code is trimmed. The overlay is hidden again in signedIn.
                ConfirmOTPCode.perform(telephone, input.text.toString().trim()) { signedIn(it.isSuccess, it.payload, ProfileController.LoginType.PHONE) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    //####################################  email  ####################################

    override fun onContinueWithEmailClicked() = onMain { activity ->
        Iconics.init(activity.applicationContext)
        val email = EditText(activity).apply {
            setHint(R.string.account_email_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            // Prefilled from the previous login, which may be null.
            setText(PreferencesController.getPreviousLoginDetails()?.email)
        }
        val password = EditText(activity).apply {
            setHint(R.string.account_password_hint)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Zero width with weight 1 lets the password field fill the row beside the 32 dp
            // toggle.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        }
        val toggle = IconicsImageView(activity).apply {
            icon = IconicsDrawable(activity, FontAwesome.Icon.faw_eye)
            val size = UiUtility.getDPToPixels(32).toInt()
            layoutParams = LinearLayout.LayoutParams(size, size)
            setOnClickListener { UiUtility.togglePasswordCensure(password, this) }
        }
        // 20 dp at the sides, 10 dp on top and none at the bottom.
        val padding = UiUtility.getDPToPixels(20).toInt()
        val form = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding / 2, padding, 0)
            addView(email)
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                addView(password)
                addView(toggle)
            })
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.account_email_title)
            .setView(form)
            .setPositiveButton(R.string.account_sign_in) { _, _ ->
                progress(true)
                // The email is trimmed but the password is not, so spaces in a password are kept.
                Login.perform(email.text.toString().trim(), password.text.toString()) {
                    signedIn(it.isSuccess, it.payload, ProfileController.LoginType.EMAIL)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    //####################################  Google, Facebook, Apple  ####################################

    /** A cancel (no account token) leaves the page as it was. */
    override fun onLoginClicked(type: OAuthController.OAuthTypes, contextProvider: ContextProvider, resultLauncher: ActivityResultLauncher<Intent>?) {
        OAuthController.signIn(type) { accountToken ->
            if (accountToken == null) return@signIn
            // The overlay appears only after a token arrives, so a cancel never leaves it showing.
            progress(true)
            OAuthLogin.perform(type.name, accountToken) { signedIn(it.isSuccess, it.payload, type.loginType) }
        }
    }

    //####################################  country  ####################################

    override fun onDialCodeContainerClicked() {
        if (!SettingsController.countryCodesReady) return
        // Codes with no id or no entry are left out. The list is sorted by display name.
        val entries = SettingsController.applicableCountryCodesList.toList()
            .mapNotNull { code -> SettingsController.getCountryID(code)?.let { SettingsController.getCountryEntry(it) } }
            .sortedBy { it.displayName }
        // Built before the dialog, so `which` indexes the same list that was shown.
        onMain { activity ->
            AlertDialog.Builder(activity)
                .setTitle(R.string.account_country_title)
                .setItems(entries.map { "${it.displayName} (+${it.dialCode})" }.toTypedArray()) { _, which ->
                    selectedCountryId = entries[which].countryId
                    // Set directly because click handlers run on the main thread; the page then
                    // re-reads getUserCountryEntry.
                    countryCodesReadyLiveData.value = Unit
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    //####################################  shared  ####################################

    private fun signedIn(success: Boolean, result: SignInResult?, type: ProfileController.LoginType) {
        progress(false)
        val token = result?.token
        // A success reply without a token counts as a refusal.
        if (success && token != null) {
            ProfileController.signIn(token, type)
        } else {
            // Only failures are logged here.
            AnalyticsController.logLoginEvent(false, type)
            refused(result?.message)
        }
    }

    /** Shows why the server refused, or asks to try again when it did not answer. */
    private fun refused(message: String?) = onMain { activity ->
        AlertDialog.Builder(activity)
            .setTitle(R.string.account_sign_in_failed)
            .setMessage(message?.takeIf { it.isNotBlank() } ?: activity.getString(R.string.account_try_again))
            .setPositiveButton(R.string.account_ok, null)
            .show()
    }

    private fun progress(show: Boolean) {
        EVENT_PROGRESS_VIEW(if (show) EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_SHOW else EVENT_PROGRESS_VIEW.Status.PROGRESS_WAITING_DISMISS)
    }

    private fun onMain(block: (MainActivity) -> Unit) {
        // With no live activity the block is dropped, not queued.
        main.post { presentationController.activity?.takeIf { !it.isFinishing && !it.isDestroyed }?.let(block) }
    }
}
