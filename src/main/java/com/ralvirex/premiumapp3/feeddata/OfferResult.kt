package com.ralvirex.premiumapp3.feeddata

import com.google.gson.annotations.SerializedName
import com.ralvirex.premiumapp3.services.data.OfferError

/** A reply envelope that may carry "ErrorCode" beside Status; any non-zero code or an Error status is an error. */
open class OfferResult<C : Any> : BaseResult<C>(), OfferError {
    @SerializedName("ErrorCode")
    var errorCodeValue: Int? = null

    val isError: Boolean
        get() = status == STATUS_ERROR || (errorCodeValue ?: 0) != 0

    val contentOrNull: C?
        get() = if (isContentInitialised) content else null

    override fun errorCode(): Int? = errorCodeValue
}
