package com.ralvirex.premiumapp3.utils

/** Number formatting helpers. */
object FormatUtility {

    /**
     * Parses a colour hex value "#RRGGBB" or "#AARRGGBB" ('#' or "0x" optional) into an ARGB int;
     * six digits get full alpha. Throws IllegalArgumentException on anything else.
     */
    fun getIntFromHexValue(value: String): Int {
        val digits = value.trim().removePrefix("#").removePrefix("0x").removePrefix("0X")
        require((digits.length == 6 || digits.length == 8) && digits.all { Character.digit(it, 16) >= 0 }) {
            "Not a colour hex value: $value"
        }
        // Parsed as Long, since eight digits with an alpha above 7F overflow Int parsing; toInt
        // keeps the bits, so "FF112233" becomes a negative Int.
        val argb = digits.toLong(16).toInt()
        return if (digits.length == 6) argb or 0xFF000000.toInt() else argb
    }
}
