/*
 * Signs in with email and password. perform posts both to the login endpoint and runs execute on
 * an IO coroutine, passing the optional handler through. It returns a Tasks.Deferred over the
 * download and job, and payload comes from the reply's LoginResult field.
 */
package com.ralvirex.premiumapp3.feed

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.AppGlobals
import com.ralvirex.premiumapp3.feeddata.SignInResult
import com.ralvirex.premiumapp3.utils.Tasks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Email and password sign-in (v2/Login). */
class Login : BaseClass() {
    @SerializedName("LoginResult")
    var payload: SignInResult? = null

    /**
     * Success means a Success status and a non-blank token; content is not checked, only the
     * token.
     */
    override fun isSuccess(): Boolean = payload?.let { it.isStatusSuccess && !it.token.isNullOrBlank() } == true

    companion object {
        fun perform(email: String, password: String, responseHandler: ((Login) -> Unit)? = null): Tasks.Deferred {
            val download = Tasks.Builder()
                .setUrl(AppGlobals.login)
                .setBody(mapOf("email" to email, "password" to password))
                .build(Login::class)
            return Tasks.Deferred(download, CoroutineScope(Dispatchers.IO).async { execute(download, responseHandler) })
        }
    }
}
