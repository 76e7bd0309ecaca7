/*
 * Signs in with a user name and password. perform posts both as body fields to the legacy login
 * endpoint and runs execute on an IO coroutine. It returns a Tasks.Deferred over the download and
 * job, and the reply is read from LoginResult, the same field Login uses.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.SignInResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Old user-name/password sign-in (stored credentials of earlier app versions); posted on the bus. */
class LegacyLogin : BaseClass() {
    @SerializedName("LoginResult")
    var payload: SignInResult? = null

    /**
     * A Success status is not enough: a reply whose token is null or blank still counts as failed.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && !it.token.isNullOrBlank() } == true

    companion object {
        fun perform(username: String, password: String): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.legacyLogin)
                .setBody(mapOf("username" to username, "password" to password))
                .build(LegacyLogin::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download) })
        }
    }
}
