package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** Outcome of a card's 3-D Secure check. */
data class ThreeDSecureResult(var status: String? = null, var reference: String? = null) : Serializable
