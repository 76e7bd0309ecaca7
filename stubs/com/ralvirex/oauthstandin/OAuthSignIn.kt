package com.ralvirex.oauthstandin

import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the Google, Facebook and Apple sign-in SDKs (not served by any registry here).
 * signIn gives the account token set for the service ("Google", "Facebook", "Apple") by a test
 * (setAccountToken) or by the system property premiumapp3.oauth.<service>; none means the user
 * cancelled (null).
 */
object OAuthSignIn {
    private val accountTokens = ConcurrentHashMap<String, String>()

    fun setAccountToken(service: String, token: String?) {
        if (token == null) accountTokens.remove(service) else accountTokens[service] = token
    }

    fun signIn(service: String): String? =
        accountTokens[service] ?: System.getProperty("premiumapp3.oauth.$service")
}
