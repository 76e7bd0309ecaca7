package com.ralvirex.premiumapp3.feeddata

/** A link the app shows (side menu, drawer background); imageUrl is downloaded by ImageController. */
class ExternalLink {
    /**
     * Any field is null when the reply omits it.
     */
    var tag: String? = null
    var title: String? = null
    var url: String? = null
    var imageUrl: String? = null
}
