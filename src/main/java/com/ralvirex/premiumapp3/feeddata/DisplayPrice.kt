package com.ralvirex.premiumapp3.feeddata

import java.io.Serializable

/** A quoted or charged price: the price itself, its range, the price before discounts and the card amounts. */
data class DisplayPrice(
    var price: Double = 0.0,
    var priceLower: Double? = null,
    var priceUpper: Double? = null,
    var originalPrice: Double? = null,
    var originalPriceLower: Double? = null,
    var originalPriceUpper: Double? = null,
    var preAuthPrice: Double? = null,
    var completedPrice: Double? = null,
) : Serializable
