package com.ralvirex.premiumapp3.utils

import java.io.Serializable

/** A calendar date without time or zone; month is 1-12. JSON form "yyyy-MM-dd" (JsonLocalDateSerializer). */
data class LocalDate(val year: Int, val month: Int, val day: Int) : Serializable {
    /**
     * Locale.US keeps ASCII digits. LocalDate(2024, 5, 1) gives "2024-05-01", the form
     * JsonLocalDateSerializer reads back.
     */
    override fun toString(): String = String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day)
}
