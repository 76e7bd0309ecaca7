/*
 * Signs in with an external account. perform sends the provider type and its token as body fields,
 * runs execute on an IO coroutine with the optional handler, and returns a Tasks.Deferred over
 * both. payload comes from OAuthLoginResult, and success depends on getting a usable token back.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.SignInResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Signs in with a Google, Facebook or Apple account token. */
class OAuthLogin : BaseClass() {
    @SerializedName("OAuthLoginResult")
    var payload: SignInResult? = null

    /**
     * Both a Success status and a non-blank token are needed; either one alone gives false.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && !it.token.isNullOrBlank() } == true

    companion object {
        fun perform(oauthType: String, oauthToken: String, responseHandler: ((OAuthLogin) -> Unit)? = null): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.oauthLogin)
                .setBody(mapOf("oauthType" to oauthType, "oauthToken" to oauthToken))
                .build(OAuthLogin::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download, responseHandler) })
        }
    }
}
