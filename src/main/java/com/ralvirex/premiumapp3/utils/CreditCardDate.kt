package com.ralvirex.premiumapp3.utils

import java.io.Serializable

/** A card's expiry month (1-12) and four-digit year. JSON form "MM/yy" (JsonCreditCardDateSerializer). */
data class CreditCardDate(val month: Int, val year: Int) : Serializable {
    /**
     * Two-digit month and year: month 7, year 2030 gives "07/30".
     */
    override fun toString(): String = String.format(java.util.Locale.US, "%02d/%02d", month, year % 100)
}
