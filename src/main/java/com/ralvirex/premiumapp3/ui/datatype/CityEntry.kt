package com.ralvirex.premiumapp3.ui.datatype

/** A city of the national app: its name and the value given after '|' in the preference (its app link or id). */
data class CityEntry(val city: String?, val link: String?) {
    /**
     * The display text is the city name alone, empty when city is null.
     */
    override fun toString(): String = city ?: ""
}
