/*
 * Gives every server reply the same shape: a status string, an optional message and typed content.
 * Callers check isStatusSuccess and isContentInitialised before reading content, because content
 * is lateinit and stays unset when the reply omits it.
 */
package com.ralvirex.premiumapp3.feeddata

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every server reply: a status, an optional message and the content.
 */
open class BaseResult<C : Any> {
    @SerializedName("Status")
    var status: String? = null

    @SerializedName("Message")
    var message: String? = null

    /**
     * Stays uninitialised when the reply has no Content; reading it then throws, hence
     * isContentInitialised.
     */
    @SerializedName("Content")
    lateinit var content: C

    val isContentInitialised: Boolean
        get() = ::content.isInitialized

    /**
     * The match is exact and case-sensitive: "success" or a null status gives false.
     */
    val isStatusSuccess: Boolean
        get() = status == STATUS_SUCCESS

    val isStatusSuccessOrWarning: Boolean
        get() = status == STATUS_SUCCESS || status == STATUS_WARNING

    companion object {
        const val STATUS_SUCCESS = "Success"
        const val STATUS_WARNING = "Warning"
        const val STATUS_ERROR = "Error"
    }
}
