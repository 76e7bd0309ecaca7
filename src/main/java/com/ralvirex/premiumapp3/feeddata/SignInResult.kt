package com.ralvirex.premiumapp3.feeddata

/** Reply of the sign-in calls (Login, v2/Login, OAuthLogin, ConfirmOTPCode): the session token. */
class SignInResult : BaseResult<SignInContent>() {
    /**
     * Gives null, not an exception, when the reply carries no content.
     */
    val token: String?
        get() = if (isContentInitialised) content.token else null
}

class SignInContent {
    var token: String? = null
    var userId: String? = null
}
