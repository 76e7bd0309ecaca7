package com.ralvirex.premiumapp3.services

import android.graphics.Bitmap
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.events.EVENT_SET_UP_SIDE_MENU
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_MESSAGE_DIALOG
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_ERROR
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE
import com.ralvirex.premiumapp3.feed.CheckForceUpdate
import com.ralvirex.premiumapp3.feed.GetMyProfile
import com.ralvirex.premiumapp3.feed.LegacyLogin
import com.ralvirex.premiumapp3.feed.RegisterDeviceForToken
import com.ralvirex.premiumapp3.feed.UnRegisterDeviceForToken
import com.ralvirex.premiumapp3.feed.UploadPassengerImage
import com.ralvirex.premiumapp3.feeddata.MyProfileContent
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.Tasks
import com.ralvirex.premiumapp3.utils.Timer
import org.greenrobot.eventbus.Subscribe
import java.util.Calendar

/** The signed-in passenger: sign-in, auto login, profile, push token registration and log out. */
object ProfileController {
    /**
     * AUTO is also reported for a failed login with no sign-in pending.
     */
    enum class LoginType(val prettyName: String) {
        PHONE("Phone"), EMAIL("Email"), GOOGLE("Google"), FACEBOOK("Facebook"), APPLE("Apple"),
        LEGACY("Legacy"), AUTO("AutoLogin")
    }

    @Volatile
    private var profile: MyProfileContent? = null

    /** Set while a sign-in waits for its profile; null for a stored-token (auto) login. */
    @Volatile
    private var pendingLoginType: LoginType? = null

    init {
        Bus.registerSubscriber(this)
    }

    /**
     * A token alone, while the profile is still being fetched, does not count as logged in.
     */
    fun isLoggedIn(): Boolean = Tasks.hasToken() && profile != null

    fun getFirstName(): String? = profile?.firstName

    fun getLastName(): String? = profile?.lastName

    fun getUserId(): String? = profile?.userId

    fun getEmail(): String? = profile?.email

    fun getTelephone(): String? = profile?.telephone

    /** Force-update check, then the stored token (GetMyProfile) or else stored legacy credentials (LegacyLogin). */
    fun sendAutoLoginRequest() {
        // Sent first and independently of whether any login follows.
        CheckForceUpdate.perform()
        val token = PreferencesController.getAutoLoginToken()
        if (token.isNotBlank()) {
            Tasks.setToken(token)
            GetMyProfile.perform()
        } else if (PreferencesController.hasLegacyLoginCredentials()) {
            // Legacy credentials are used only when no token is stored.
            LegacyLogin.perform(PreferencesController.getLegacyLoginUserName(), PreferencesController.getLegacyLoginPassword())
        }
    }

    fun signIn(token: String, loginType: LoginType) {
        // Set before GetMyProfile so the request carries it; stored so the next start logs in
        // automatically.
        Tasks.setToken(token)
        PreferencesController.setAutoLoginToken(token)
        // Set before the request so the profile handler can report the login type.
        pendingLoginType = loginType
        GetMyProfile.perform()
    }

    fun uploadPassengerImage(bitmap: Bitmap) {
        UploadPassengerImage.perform(bitmap)
    }

    /** Unregisters the push token while the session token is still set, then logs out. */
    fun unregisterFirebase() {
        UnRegisterDeviceForToken.perform(PushTokenProvider.token)
        logOut()
    }

    fun logOut() {
        Tasks.clearToken()
        PreferencesController.setAutoLoginToken("")
        PreferencesController.setLegacyLoginUserName("")
        PreferencesController.setLegacyLoginPassword("")
        PreferencesController.initialiseUserPreferences("")
        // Sent after storage is cleared, so handlers see the logged-out state.
        EVENT_LOG_OUT()
    }

    private fun storeUser(content: MyProfileContent) {
        val userId = content.userId ?: ""
        val legacyUser = PreferencesController.getLegacyLoginUserName()
        // Migration needs both a stored legacy user name and a known user id.
        if (legacyUser.isNotEmpty() && userId.isNotEmpty()) {
            // A legacy account moves its per-user preferences over to the user id once.
            PreferencesController.initialiseUserPreferences(legacyUser)
            PreferencesController.migrateUserPreferences(userId)
            // Clearing the legacy name makes the migration run only once.
            PreferencesController.setLegacyLoginUserName("")
            PreferencesController.setLegacyLoginPassword("")
        } else {
            PreferencesController.initialiseUserPreferences(userId)
        }
        val previous = PreferencesController.getPreviousLoginDetails()
        PreferencesController.setPreviousLoginDetails(LoginDetails().apply {
            // An auto login keeps the type of the login that created the stored token.
            loginType = pendingLoginType ?: previous?.loginType
            this.userId = content.userId
            email = content.email
            telephone = content.telephone
            countryId = content.countryId
        })
    }

    @Subscribe
    fun handle(response: GetMyProfile) {
        // Read before it is cleared below.
        val type = pendingLoginType
        if (response.isSuccess) {
            val content = response.payload!!.content
            // The user's preferences file is in place before the profile says who is signed in.
            storeUser(content)
            profile = content
            pendingLoginType = null
            if (type != null) AnalyticsController.logLoginEvent(true, type)
            AnalyticsController.logUserId(content.userId)
            // The push token is registered again after every successful profile load.
            RegisterDeviceForToken.perform(PushTokenProvider.token)
            EVENT_SET_UP_SIDE_MENU()
            // Sent after profile is set, so isLoggedIn is true and the state is BOOKING.
            ServiceController.sendUIStateRequest()
        } else if (response.payload != null) {
            // The server refused the token: it is dropped and the login page shown.
            pendingLoginType = null
            AnalyticsController.logLoginEvent(false, type ?: LoginType.AUTO)
            logOut()
        } else if (Tasks.hasToken()) {
            // No answer: try again while the token is still set.
            Timer.schedule(5000L) { if (Tasks.hasToken() && profile == null) GetMyProfile.perform() }
        }
    }

    @Subscribe
    fun handle(response: LegacyLogin) {
        if (response.isSuccess) {
            signIn(response.payload!!.token!!, LoginType.LEGACY)
        } else if (response.payload != null) {
            AnalyticsController.logLoginEvent(false, LoginType.LEGACY)
            PreferencesController.setLegacyLoginUserName("")
            PreferencesController.setLegacyLoginPassword("")
        }
    }

    /** An app version the server no longer serves disables the app and says why. */
    @Subscribe
    fun handle(response: CheckForceUpdate) {
        // The payload is read only once it has been initialised.
        if (response.isPayloadInitialised && response.payload.isForceUpdate) {
            // Set before the UI request so the state comes out DISABLED.
            ServiceController.forceUpdate = true
            EVENT_UI_SHOW_MESSAGE_DIALOG(R.string.account_force_update_title, R.string.account_force_update_message, R.string.account_ok)
            ServiceController.sendUIStateRequest()
        }
    }

    @Subscribe
    fun handle(response: UploadPassengerImage) {
        if (response.isSuccess) {
            ImageController.setProfileBitmap(response.bitmap)
            // The image date changes only on a successful upload.
            PreferencesController.setPassengerImageDate(Calendar.getInstance())
            EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE()
        } else {
            EVENT_UPLOAD_PASSENGER_IMAGE_ERROR()
        }
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        profile = null
        pendingLoginType = null
        EVENT_SET_UP_SIDE_MENU()
    }

    /** Preferences are fetched again and the token was cleared: the profile comes back with the auto login. */
    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        // pendingLoginType is kept, so a sign-in in progress still reports its type.
        profile = null
    }
}
