package com.ralvirex.premiumapp3.services.data

/** One answer offered when rating a journey. */
class RatingOption {
    /**
     * Settings holds five of these; one the server omits keeps value 0 and no text.
     */
    var value: Int = 0
    var text: String? = null
}
