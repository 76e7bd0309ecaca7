/*
 * Loads and caches the app's bitmaps, some decoded from preference blobs held by
 * SettingsController and others downloaded over HTTP on the IO dispatcher. Downloads go through
 * download, which returns null on any failure and records the exception. Each finished load is
 * announced by a bus event or by externalLinkImageDownloaded. EVENT_INITIALISE drops the logo, the
 * drawer background and the external-link images, while EVENT_LOG_OUT drops only the passenger
 * picture.
 */
package com.ralvirex.premiumapp3.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.events.EVENT_DRAWER_BACKGROUND_BITMAP_LOADED
import com.ralvirex.premiumapp3.events.EVENT_INITIALISE
import com.ralvirex.premiumapp3.events.EVENT_LOG_OUT
import com.ralvirex.premiumapp3.events.EVENT_PROFILE_BITMAP_LOADED
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.SingleObserverConsumableLiveData
import com.ralvirex.premiumapp3.utils.TaskClientBuilder
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.greenrobot.eventbus.Subscribe
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream

/** The app's images: login logo, passenger picture, drawer background, external-link images and vehicle marker icons. */
object ImageController {
    private const val DRAWER_BACKGROUND_TAG = "DrawerBackground"

    /**
     * Posted once after a batch of external-link downloads ends, whether or not any image loaded.
     */
    val externalLinkImageDownloaded = SingleObserverConsumableLiveData<Unit>()

    /** The startup logo blob, decoded on first use after each preferences download. */
    @Volatile
    var loginLogoBitmap: Bitmap? = null
        get() {
            // A null field, for example after EVENT_INITIALISE, is decoded again from the current
            // blob on the next read. A blob that cannot be decoded stays null and is tried again
            // on every read.
            if (field == null) field = decode(SettingsController.startupLogo)
            return field
        }
        private set

    @Volatile
    private var profileBitmap: Bitmap? = null
    @Volatile
    private var drawerBackgroundBitmap: Bitmap? = null
    private val externalLinkBitmaps = ConcurrentHashMap<String, Bitmap>()
    private val vehicleMarkerIcons = ConcurrentHashMap<String, Bitmap>()

    init {
        Bus.registerSubscriber(this)
    }

    private fun decode(bytes: ByteArray?): Bitmap? =
        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /** GETs an image on the calling thread through the app's HTTP client; null when it fails. */
    private fun download(url: String, withToken: Boolean): Bitmap? =
        try {
            val request = Request.Builder().url(url).apply {
                // The token header is added only when asked for and only when a token exists.
                if (withToken) Tasks.getToken()?.let { header(Tasks.TOKEN, it) }
            }.build()
            // This is a blocking execute, and every caller here runs it on Dispatchers.IO. use
            // closes the response.
            TaskClientBuilder.getClient(TaskClientBuilder.TIMEOUT.SHORT).newCall(request).execute().use { response ->
                if (response.isSuccessful) decode(response.body?.bytes()) else null
            }
        } catch (e: Exception) {
            CrashlyticsController.recordException(e)
            null
        }

    fun createStartupLogoBitmap() {
        loginLogoBitmap = decode(SettingsController.startupLogo)
    }

    /** Unzips the vehicle marker icon blob: one bitmap per image entry, keyed by file name without extension. */
    fun decodeVehicleMarkerIconZip() {
        // The map is cleared first, so a missing blob leaves no old icons behind. Icons decoded
        // before an exception are kept.
        vehicleMarkerIcons.clear()
        val zip = SettingsController.vehicleMarkerIconZip ?: return
        try {
            ZipInputStream(ByteArrayInputStream(zip)).use { input ->
                generateSequence { input.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                    decode(input.readBytes())?.let {
                        // Key example: the entry "icons/saloon.png" is stored as "saloon", and a
                        // later entry with the same key replaces it.
                        vehicleMarkerIcons[entry.name.substringAfterLast('/').substringBeforeLast('.')] = it
                    }
                }
            }
        } catch (e: Exception) {
            CrashlyticsController.recordException(e)
        }
    }

    fun getVehicleMarkerIcon(name: String): Bitmap? = vehicleMarkerIcons[name]

    fun downloadExternalLinkImages() {
        val links = SettingsController.externalLinks.filter { !it.tag.isNullOrEmpty() && !it.imageUrl.isNullOrEmpty() }
        if (links.isEmpty()) return
        CoroutineScope(Dispatchers.IO).launch {
            // Links are downloaded one after another, and any link whose image fails gets no
            // entry. The filter above ensures that imageUrl and tag are non-null.
            links.forEach { link -> download(link.imageUrl!!, false)?.let { externalLinkBitmaps[link.tag!!] = it } }
            externalLinkImageDownloaded.postValue(Unit)
        }
    }

    fun getExternalLinkBitmap(tag: String): Bitmap? = externalLinkBitmaps[tag]

    fun getDrawerBackgroundBitmap(): Bitmap? = drawerBackgroundBitmap

    /** From the DrawerBackgroundImage setting, else the image of the "DrawerBackground" external link. */
    fun downloadDrawerBackgroundBitmap() {
        val url = SettingsController.drawerBackgroundImage?.takeIf { it.isNotBlank() }
            ?: SettingsController.getExternalLink(DRAWER_BACKGROUND_TAG)?.imageUrl ?: return
        CoroutineScope(Dispatchers.IO).launch {
            // An already cached external-link image under the tag is used even when the URL came
            // from the DrawerBackgroundImage setting. A failed download keeps the old bitmap and
            // sends no event.
            val bitmap = externalLinkBitmaps[DRAWER_BACKGROUND_TAG] ?: download(url, false) ?: return@launch
            drawerBackgroundBitmap = bitmap
            EVENT_DRAWER_BACKGROUND_BITMAP_LOADED()
        }
    }

    fun getProfileBitmap(): Bitmap? = profileBitmap

    fun setProfileBitmap(bitmap: Bitmap?) {
        profileBitmap = bitmap
    }

    /** The passenger's picture from the image endpoint, sent with the session token. */
    fun downloadProfileImage() {
        if (!Tasks.hasToken()) return
        CoroutineScope(Dispatchers.IO).launch {
            val bitmap = download(AppGlobals.passengerImage, true) ?: return@launch
            // The token is checked again after the download because the session may have ended
            // while it ran.
            if (!Tasks.hasToken()) return@launch
            profileBitmap = bitmap
            EVENT_PROFILE_BITMAP_LOADED()
        }
    }

    @Subscribe
    fun handle(event: EVENT_LOG_OUT) {
        profileBitmap = null
    }

    /** Preferences are fetched again: images built from them are rebuilt when they arrive. */
    @Subscribe
    fun handle(event: EVENT_INITIALISE) {
        // Only the field is cleared here; the getter decodes it again from the new blob on the
        // next read.
        loginLogoBitmap = null
        drawerBackgroundBitmap = null
        externalLinkBitmaps.clear()
    }
}
