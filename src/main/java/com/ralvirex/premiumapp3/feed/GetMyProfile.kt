/*
 * Fetches the signed-in passenger's profile. perform posts an empty body to the profile endpoint
 * and runs execute on an IO coroutine with no handler. It returns a Tasks.Deferred holding the
 * download and that job, and payload is read from the reply's GetMyProfileResult field.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.MyProfileResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Fetches the signed-in passenger's profile (the token identifies the passenger); posted on the bus. */
class GetMyProfile : BaseClass() {
    @SerializedName("GetMyProfileResult")
    var payload: MyProfileResult? = null

    /**
     * False when payload is null, when its status is not Success, or when its content was never
     * set.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && it.isContentInitialised } == true

    companion object {
        fun perform(): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.getMyProfile)
                .setBody(emptyMap())
                .build(GetMyProfile::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
