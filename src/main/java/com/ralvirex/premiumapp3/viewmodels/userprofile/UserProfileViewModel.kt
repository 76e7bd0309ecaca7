/*
 * Fills the profile screen's LiveData from ProfileController and ImageController on each start.
 * The picture comes from the stored bitmap; when none is stored and the user is logged in, a
 * download is started and EVENT_PROFILE_BITMAP_LOADED shows its result. Upload answers set a
 * status text and show the picture again.
 */
package com.ralvirex.premiumapp3.viewmodels.userprofile

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_BITMAP_LOADED
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_IMAGE
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_ERROR
import com.ralvirex.premiumapp3.events.EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE
import com.ralvirex.premiumapp3.services.ImageController
import com.ralvirex.premiumapp3.services.ProfileController
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel
import com.ralvirex.premiumapp3.viewmodels.post
import org.greenrobot.eventbus.Subscribe

/** The signed-in user's profile: name, email, phone and picture, with a camera button to change the picture. */
class UserProfileViewModel : BaseViewModel() {
    val nameLiveData = MutableLiveData<String>()
    val emailLiveData = MutableLiveData<String>()
    val phoneLiveData = MutableLiveData<String>()
    val imageLiveData = MutableLiveData<Bitmap?>()

    /** A string res about the last picture upload, or null. */
    val imageStatusLiveData = MutableLiveData<Int?>()

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        EVENT_SET_ACTION_BAR_TITLE(true, EVENT_SET_ACTION_BAR_TITLE.NavigationMode.BACK)
        // Blank or null parts are dropped and the rest trimmed: " Ann " and null give "Ann", and "
        // Ann " and "Lee" give "Ann Lee".
        nameLiveData.post(listOf(ProfileController.getFirstName(), ProfileController.getLastName()).filter { !it.isNullOrBlank() }.joinToString(" ") { it!!.trim() })
        emailLiveData.post(ProfileController.getEmail().orEmpty())
        phoneLiveData.post(ProfileController.getTelephone().orEmpty())
        postProfileBitmap()
    }

    fun onCameraClicked() {
        logAction("ProfileCamera")
        presentationController.showCameraOptions(true)
    }

    /** The stored picture, or a download of it when none is stored yet (EVENT_PROFILE_BITMAP_LOADED follows). */
    private fun postProfileBitmap() {
        val bitmap = ImageController.getProfileBitmap()
        if (bitmap == null && ProfileController.isLoggedIn()) {
            ImageController.downloadProfileImage()
        }
        // A null bitmap is posted too, which clears any earlier picture until the download lands.
        imageLiveData.post(bitmap)
    }

    @Subscribe
    fun handle(event: EVENT_PROFILE_IMAGE) {
        // A newly chosen picture clears the status of any earlier upload.
        imageStatusLiveData.post(null)
        imageLiveData.post(event.bitmap)
    }

    @Subscribe
    fun handle(event: EVENT_PROFILE_BITMAP_LOADED) {
        imageLiveData.post(ImageController.getProfileBitmap())
    }

    @Subscribe
    fun handle(event: EVENT_UPLOAD_PASSENGER_IMAGE_RESPONSE) {
        imageStatusLiveData.post(R.string.user_profile_image_uploaded)
        // Reads the stored picture again, starting a download if there is still none.
        postProfileBitmap()
    }

    @Subscribe
    fun handle(event: EVENT_UPLOAD_PASSENGER_IMAGE_ERROR) {
        imageStatusLiveData.post(R.string.user_profile_image_error)
        // Shows the stored picture again after a failed upload.
        imageLiveData.post(ImageController.getProfileBitmap())
    }
}
