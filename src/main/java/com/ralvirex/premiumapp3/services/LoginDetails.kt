package com.ralvirex.premiumapp3.services

/** The last signed-in user, kept by PreferencesController (Gson) to prefill the login page. */
class LoginDetails {
    /**
     * A field missing from the stored JSON reads back as null.
     */
    var loginType: ProfileController.LoginType? = null
    var userId: String? = null
    var email: String? = null
    var telephone: String? = null
    var countryId: String? = null
}
