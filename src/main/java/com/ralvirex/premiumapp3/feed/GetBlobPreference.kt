/*
 * Downloads one named blob preference from the endpoint next to GetAppPreferences. On a good reply
 * it decodes the base64 value and stores the bytes through SettingsController.setBlobFile, then
 * posts the result on the bus, so subscribers see the file already written. The preference and the
 * lastModified string sent are kept as parameters for those subscribers. A decoding or writing
 * failure is recorded in Crashlytics and makes isSuccess false.
 */
package com.ralvirex.premiumapp3.feed

import android.util.Base64
import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.BlobPreferenceResult
import com.ralvirex.premiumapp3.services.CrashlyticsController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.services.data.BlobPreference
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.ByteArrayInputStream

/**
 * Downloads one blob preference (Content.value is base64) and writes it to the blob file through
 * SettingsController.setBlobFile before the result is posted on the bus.
 */
class GetBlobPreference : BaseClass() {
    @SerializedName("GetBlobPreferenceResult")
    var payload: BlobPreferenceResult? = null

    /**
     * Gson skips this field because it is Transient. isSuccess checks it first, so a reply that
     * arrived intact still reads as failed once storing it has thrown.
     */
    @Transient
    private var writeFailed = false

    val blobPreference: BlobPreference
        get() = parameters[BLOB] as BlobPreference

    val lastModified: String
        get() = parameters[LAST_MODIFIED] as String

    override fun isSuccess(): Boolean =
        !writeFailed && payload?.let { it.isStatusSuccess && it.isContentInitialised && it.content.value != null } == true

    private fun writeBlob() {
        // Runs only on a good reply whose value is non-null, which is also what makes the
        // payload!! below hold.
        if (!isSuccess()) return
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and the catch
            // below turns that into writeFailed like any write error.
            val bytes = Base64.decode(payload!!.content.value, Base64.DEFAULT)
            SettingsController.setBlobFile(blobPreference.name!!, ByteArrayInputStream(bytes))
        } catch (e: Exception) {
            writeFailed = true
            CrashlyticsController.recordException(e)
        }
    }

    companion object {
        private const val BLOB = "blobPreference"
        private const val LAST_MODIFIED = "lastModified"

        /** GetAppPreferences' sibling endpoint: .../TaxiProApi.svc/GetBlobPreference. */
        val url: String
            get() = AppGlobals.applicationPreferences.substringBeforeLast('/') + "/GetBlobPreference"

        fun perform(blobPreference: BlobPreference, lastModified: String): Tasks.Deferred {
            // A null name is sent as an empty string, while setBlobFile below still requires it to
            // be non-null.
            val body = mapOf("name" to (blobPreference.name ?: ""), "value" to blobPreference.value, LAST_MODIFIED to lastModified)
            val download = Tasks.Builder()
                .setUrl(url)
                .setBody(body)
                .setParameters(mapOf(BLOB to blobPreference, LAST_MODIFIED to lastModified))
                .build(GetBlobPreference::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async {
                // This handler replaces execute's own bus post, so on the IO thread the blob is
                // written first and the result posted second; a cancelled download does neither.
                execute(download) { it.writeBlob(); Bus.post(it) }
            })
        }
    }
}
