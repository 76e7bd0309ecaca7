/*
 * Uploads the passenger's picture. perform passes the Bitmap itself as the body, not a map, and
 * also stores it in the parameters. It then runs execute on an IO coroutine and returns a
 * Tasks.Deferred, and the bitmap getter hands the uploaded image back alongside the reply.
 */
package com.ralvirex.premiumapp3.feed

import android.graphics.Bitmap
import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.UploadPassengerImageResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Uploads the passenger's picture as a PNG body (token in the header); posted on the bus. */
class UploadPassengerImage : BaseClass() {
    @SerializedName("imageResult")
    var payload: UploadPassengerImageResult? = null

    val bitmap: Bitmap
        get() = parameters[BITMAP] as Bitmap

    /**
     * Success is judged on status alone; the reply's content is not examined.
     */
    override fun isSuccess(): Boolean = payload?.isStatusSuccess == true

    companion object {
        private const val BITMAP = "bitmap"

        fun perform(bitmap: Bitmap): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.passengerImage)
                .setBody(bitmap)
                .setParameters(mapOf(BITMAP to bitmap))
                .build(UploadPassengerImage::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
