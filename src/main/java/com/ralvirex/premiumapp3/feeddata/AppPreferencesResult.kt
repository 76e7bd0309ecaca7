package com.ralvirex.premiumapp3.feeddata

/** Reply of GetAppPreferences. */
class AppPreferencesResult : BaseResult<AppPreferencesContent>() {
    val isAppDisabled: Boolean
        get() = isContentInitialised && content.appDisabled
}

/** The preferences changed since lastModified (all of them when none was sent). */
class AppPreferencesContent {
    /**
     * Empty, not null, when the reply omits it.
     */
    var preferences: List<Preference> = emptyList()
    var lastModified: String? = null
    var appDisabled: Boolean = false
}
