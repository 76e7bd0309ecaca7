package com.ralvirex.premiumapp3.utils

import com.ralvirex.premiumapp3.services.SettingsController

/** Price formatting for bookings. */
object PaymentUtility {
    /** The price in the currency's format (the app's default currency when none is given); "" for no price. */
    fun getFormattedPrice(currency: String?, price: Double?): String {
        // No price gives "", not a formatted zero.
        if (price == null) return ""
        // An empty currency code counts as none and falls back to the default currency.
        return SettingsController.getCurrencyFormattedString(currency?.takeIf { it.isNotEmpty() } ?: SettingsController.defaultCurrency, price)
    }
}
