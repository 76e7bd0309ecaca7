/*
 * Backs the side-menu drawer with LiveData for login state, display name, national-app flag,
 * version text, and the profile and background images. setUiState is the single refresh path, run
 * on lifecycle start and on profile-save and side-menu events. It always posts the login flag, but
 * when logged out it stops there, so the other values keep what they last held. Images are loaded
 * cache-first: when ImageController has no bitmap yet, a download starts and the current value,
 * possibly null, is posted. The matching loaded event then posts the real bitmap.
 */
package com.ralvirex.premiumapp3.viewmodels

import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ralvirex.premiumapp3.ApplicationInstance
import com.ralvirex.premiumapp3.BuildConfig
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_DRAWER_BACKGROUND_BITMAP_LOADED
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_BITMAP_LOADED
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_IMAGE
import com.ralvirex.premiumapp3.events.EVENT_SAVE_PROFILE_RESPONSE
import com.ralvirex.premiumapp3.events.EVENT_SET_UP_SIDE_MENU
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_TOAST
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_ERROR
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE
import com.ralvirex.premiumapp3.services.AnalyticsController
import com.ralvirex.premiumapp3.services.ImageController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.utils.SingleObserverConsumableLiveData
import kotlin.Unit
import org.greenrobot.eventbus.Subscribe

class DrawerViewModel : BaseViewModel() {
    val isLoggedInLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val fullNameLiveData: MutableLiveData<String> = MutableLiveData()
    val isNationalAppLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val appVersionLiveData: MutableLiveData<SpannableString> = MutableLiveData()
    /**
     * A getter, not a stored field, so every read returns ImageController's shared object rather
     * than one owned by this view model.
     */
    val externalLinkImageUpdated: SingleObserverConsumableLiveData<Unit> get() = ImageController.externalLinkImageDownloaded

    val profileImageLiveData: MutableLiveData<RoundedBitmapDrawable> = MutableLiveData()
    val backgroundImageLiveData: MutableLiveData<Bitmap> = MutableLiveData()

    fun onAboutCompanyClicked() {
        presentationController.showAboutFragment()
    }

    fun onCallTelephoneClicked() {
        logAction(AnalyticsController.ACTION.PHONE)
        presentationController.callTelephoneNumber()
    }

    fun onLogOutClicked() {
        // Only closes the drawer, calls unregisterFirebase and sets the analytics user id to null.
        // The LiveData keeps its values until setUiState next runs.
        presentationController.drawerLockClosedDelayed(250)
        ProfileController.unregisterFirebase()
        AnalyticsController.logUserId(null)
    }

    fun onMinimumRequirementsClicked() {
        presentationController.showMinimumRequirementsFragment()
    }

    fun onNameBarClicked() {
        // Ignored when logged out, as is the camera action below.
        if (!ProfileController.isLoggedIn()) return
        presentationController.showUserProfile()
    }

    fun onShowCameraClicked() {
        if (!ProfileController.isLoggedIn()) return
        presentationController.showCameraOptions(true)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        setUiState()
    }

    @Subscribe
    fun handle(event: EVENT_SAVE_PROFILE_RESPONSE) {
        setUiState()
    }

    @Subscribe
    fun handle(event: EVENT_SET_UP_SIDE_MENU) {
        setUiState()
    }

    @Subscribe
    fun handle(event: EVENT_UPLOAD_PASSENGER_IMAGE_ERROR) {
        // Clears the profile image on upload failure rather than keeping the previous one.
        post(profileImageLiveData, null)
        EVENT_UI_SHOW_TOAST(R.string.error_profile_image, R.string.error_profile_image_message_network)
    }

    @Subscribe
    fun handle(event: EVENT_PROFILE_IMAGE) {
        postRoundedProfileImage(event.bitmap)
    }

    @Subscribe
    fun handle(event: EVENT_DRAWER_BACKGROUND_BITMAP_LOADED) {
        post(backgroundImageLiveData, ImageController.getDrawerBackgroundBitmap())
    }

    @Subscribe
    fun handle(event: EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE) {
        handleUserProfileImage()
    }

    @Subscribe
    fun handle(event: EVENT_PROFILE_BITMAP_LOADED) {
        postRoundedProfileImage(ImageController.getProfileBitmap())
    }

    private fun handleAppVersion() {
        val buildVersion = ApplicationInstance.context.getString(R.string.version_new)
        val spannable = SpannableString("$buildVersion ${BuildConfig.VERSION_NAME}")
        // The span ends at the label's length, so only the label is bold; the space and
        // VERSION_NAME stay regular. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // unstyled.
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, buildVersion.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        post(appVersionLiveData, spannable)
    }

    private fun handleBackgroundImage() {
        // When the setting is off, the download is skipped, but the cached bitmap is still posted.
        // That bitmap may be non-null from an earlier download.
        if (SettingsController.isDrawerBackgroundImageEnabled) {
            if (ImageController.getDrawerBackgroundBitmap() == null) {
                ImageController.downloadDrawerBackgroundBitmap()
            }
        }
        post(backgroundImageLiveData, ImageController.getDrawerBackgroundBitmap())
    }

    private fun handleUserProfileImage() {
        if (!ProfileController.isLoggedIn()) {
            return
        }
        if (ImageController.getProfileBitmap() == null) {
            ImageController.downloadProfileImage()
        }
        postRoundedProfileImage(ImageController.getProfileBitmap())
    }

    /**
     * A null bitmap posts a null drawable, which clears the image. Otherwise the bitmap is wrapped
     * with the small corner radius converted to pixels.
     */
    private fun postRoundedProfileImage(profileImage: Bitmap?) {
        var drawable: RoundedBitmapDrawable? = null
        if (profileImage != null) {
            val res = ApplicationInstance.context.resources
            drawable = RoundedBitmapDrawableFactory.create(res, profileImage)
            drawable.cornerRadius = res.getDimensionPixelSize(R.dimen.small_corner_radius).toFloat()
        }
        post(profileImageLiveData, drawable)
    }

    private fun setFullName() {
        // Null or blank parts are dropped and the rest trimmed. For example, " Ann " and null give
        // "Ann", and two missing names give an empty string.
        val passengerName = listOf(ProfileController.getFirstName(), ProfileController.getLastName()).filter { !it.isNullOrBlank() }.map { it?.trim() }

        val fullName = passengerName.joinToString(" ")
        post(fullNameLiveData, fullName)
    }

    private fun setUiState() {
        // Posted before the early return so that observers also learn of a logged-out state.
        post(isLoggedInLiveData, ProfileController.isLoggedIn())
        if (!ProfileController.isLoggedIn()) return
        setFullName()
        post(isNationalAppLiveData, SettingsController.isNationalApp)
        handleAppVersion()
        handleBackgroundImage()
        handleUserProfileImage()
    }
}
