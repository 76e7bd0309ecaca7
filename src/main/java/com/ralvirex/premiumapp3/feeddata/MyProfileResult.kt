package com.ralvirex.premiumapp3.feeddata

/** Reply of GetMyProfile. */
class MyProfileResult : BaseResult<MyProfileContent>()

/** The signed-in passenger; telephone is without dial code, countryId is SettingsController's country id. */
class MyProfileContent {
    var userId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    /**
     * Only the local number, so it is read together with countryId.
     */
    var telephone: String? = null
    var countryId: String? = null
}
