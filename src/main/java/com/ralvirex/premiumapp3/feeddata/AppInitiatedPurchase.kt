package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** A payment the app started for a booking (e.g. pay at end). */
data class AppInitiatedPurchase(var reference: String? = null, var amount: Double? = null) : Serializable
