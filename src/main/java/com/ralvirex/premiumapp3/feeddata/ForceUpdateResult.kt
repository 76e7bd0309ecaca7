package com.ralvirex.premiumapp3.feeddata

/** GetMyProfile's reply read by CheckForceUpdate: Content.forceUpdate is true when this app version must be updated. */
class ForceUpdateResult : BaseResult<ForceUpdateContent>() {
    val isForceUpdate: Boolean
        get() = isContentInitialised && content.forceUpdate
}

class ForceUpdateContent {
    var forceUpdate: Boolean = false
}
