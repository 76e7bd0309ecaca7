package com.ralvirex.premiumapp3.feeddata

/**
 * One server preference. value is what the JSON holds (String, Number or Boolean); List and Json
 * values are JSON text inside a string. An unknown type reads as null and is parsed as Json.
 */
class Preference {
    var name: String? = null
    /**
     * Check type before reading this; List and Json values still arrive as String here.
     */
    var value: Any? = null
    var type: ValueType? = null

    /**
     * The constant names are matched against the JSON text, so renaming one changes what parses.
     */
    enum class ValueType { List, Int, Blob, Colour, String, Boolean, Float, Json }
}
