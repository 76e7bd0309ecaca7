package com.ralvirex.premiumapp3.feeddata

/** Reply of ConfirmTelephone: the number as the server will use it (E.164). */
class ConfirmTelephoneResult : BaseResult<ConfirmTelephoneContent>()

class ConfirmTelephoneContent {
    /**
     * Use this rather than the typed number, whose format may differ.
     */
    var telephone: String? = null
}
