/*
 * Requests the signed-in passenger's bookings from appBookingListForUser with an empty body, on
 * the IO dispatcher, and posts the parsed result on the bus.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.GetAppBookingListForUserResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Gets the signed-in passenger's bookings. */
class GetAppBookingListForUser : BaseClass() {
    @SerializedName("GetAppBookingListForUserResult")
    var payload: GetAppBookingListForUserResult? = null

    /**
     * Success needs both a successful status and filled content; a missing payload counts as
     * failure.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised } == true

    companion object {
        fun perform(): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.appBookingListForUser)
                .setBody(emptyMap())
                .build(GetAppBookingListForUser::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
