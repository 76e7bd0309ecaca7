package com.ralvirex.premiumapp3.services.registration

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.ralvirex.oauthstandin.OAuthSignIn
import com.ralvirex.premiumapp3.services.ProfileController

/**
 * Gets an account token from the Google, Facebook or Apple sign-in service. The services are the
 * OAuthSignIn stand-in, which answers at once; a service answering through an activity result
 * arrives in onActivityResult.
 */
object OAuthController {
    enum class OAuthTypes(val loginType: ProfileController.LoginType) {
        Apple(ProfileController.LoginType.APPLE),
        Facebook(ProfileController.LoginType.FACEBOOK),
        Google(ProfileController.LoginType.GOOGLE)
    }

    /** Extra holding the account token in a sign-in activity's result. */
    const val EXTRA_ACCOUNT_TOKEN = "oauthAccountToken"

    /**
     * One callback at a time. A new signIn replaces an earlier one, which is then never called.
     */
    private var pending: ((String?) -> Unit)? = null

    /** onResult gets the account token, or null when the user cancelled. */
    fun signIn(type: OAuthTypes, onResult: (String?) -> Unit) {
        pending = onResult
        deliver(OAuthSignIn.signIn(type.name))
    }

    /** A sign-in activity's result: an OK result carries the token, anything else is a cancel. */
    fun onActivityResult(activityResult: ActivityResult?) =
        deliver(activityResult?.takeIf { it.resultCode == Activity.RESULT_OK }?.data?.getStringExtra(EXTRA_ACCOUNT_TOKEN))

    private fun deliver(token: String?) {
        // Cleared before the call, so each callback runs at most once and any later result finds
        // nothing and is ignored.
        val callback = pending ?: return
        pending = null
        callback(token)
    }
}
