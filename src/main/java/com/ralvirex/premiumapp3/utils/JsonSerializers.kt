/*
 * Gson adapters turn Calendar, Date, LocalDate and CreditCardDate into strings and back. The two
 * ISO adapters write with ISO_OUT and read through parseIso, which takes the zone from any
 * trailing offset and tries each ISO_IN pattern in turn. Every read first goes through text(), so
 * any element that is not a primitive is rejected. A new SimpleDateFormat is built for each use,
 * so no formatter is shared between calls.
 */
package com.ralvirex.premiumapp3.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

// Gson adapters for the wire forms of the app's date types (registered in Tasks).

private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
/**
 * XXX writes "Z" for a zero offset and "+01:00" otherwise; milliseconds are not written.
 */
private const val ISO_OUT = "yyyy-MM-dd'T'HH:mm:ssXXX"
private val ISO_IN = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", ISO_OUT, "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd")
/**
 * Matches a trailing "Z", "+hh:mm" or "+hhmm" (or minus); a plain "2024-05-01" has no match
 * because "-01" has only two digits after the sign.
 */
private val OFFSET = Regex("(Z|[+-]\\d{2}:?\\d{2})$")

private fun isoFormat(pattern: String, zone: TimeZone) =
    SimpleDateFormat(pattern, Locale.US).apply { timeZone = zone; isLenient = false }

/** Parses ISO-8601 text; the zone is the text's offset, UTC when it has none. */
private fun parseIso(text: String): Pair<Date, TimeZone> {
    val offset = OFFSET.find(text)?.value
    // Example: "+01:00" becomes the zone "GMT+01:00"; no offset, or "Z", gives UTC.
    val zone = if (offset == null || offset == "Z") UTC else TimeZone.getTimeZone("GMT$offset")
    for (pattern in ISO_IN) {
        val position = ParsePosition(0)
        // Parsing in UTC makes text without an offset count as UTC, while patterns ending in XXX
        // take the offset written in the text.
        val date = isoFormat(pattern, UTC).parse(text, position)
        // The index check rejects a pattern that matched only a prefix, so "2024-05-01T10:00:00"
        // fails "yyyy-MM-dd" and needs a full pattern; a failed parse returns null rather than
        // throwing.
        if (date != null && position.index == text.length) return date to zone
    }
    throw JsonParseException("Not an ISO-8601 date: $text")
}

/**
 * Numbers also pass and are read as their string form; arrays and objects throw.
 */
private fun JsonElement.text(): String =
    if (isJsonPrimitive) asString.trim() else throw JsonParseException("Expected a string: $this")

/** Calendar as ISO-8601 local time with its offset, e.g. "2024-05-01T14:30:00+01:00". */
class JsonCalendarSerializer : JsonSerializer<Calendar>, JsonDeserializer<Calendar> {
    // Formatting in the calendar's own zone writes its local time with that zone's offset.
    override fun serialize(src: Calendar, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(isoFormat(ISO_OUT, src.timeZone).format(src.time))

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Calendar {
        val (date, zone) = parseIso(json.text())
        // The calendar keeps the text's offset, so "2024-05-01T14:30:00+01:00" holds 13:30 UTC in
        // GMT+01:00 and writes back with the same "+01:00".
        return GregorianCalendar(zone).apply { time = date }
    }
}

/** Date as ISO-8601 UTC, e.g. "2024-05-01T13:30:00Z"; offsets are accepted when reading. */
class JsonUTCDateSerializer : JsonSerializer<Date>, JsonDeserializer<Date> {
    override fun serialize(src: Date, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(isoFormat(ISO_OUT, UTC).format(src))

    /**
     * The parsed zone is dropped; the Date keeps only the instant.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Date =
        parseIso(json.text()).first
}

/** LocalDate as "yyyy-MM-dd" (a trailing time part is ignored when reading). */
class JsonLocalDateSerializer : JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {
    override fun serialize(src: LocalDate, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LocalDate {
        val text = json.text()
        // Only the leading "yyyy-MM-dd" is matched, so "2024-05-01T23:00:00+02:00" reads as
        // 2024-05-01 whatever the offset.
        val (year, month, day) = Regex("^(\\d{4})-(\\d{2})-(\\d{2})").find(text)?.destructured
            ?: throw JsonParseException("Not a yyyy-MM-dd date: $text")
        return LocalDate(year.toInt(), month.toInt(), day.toInt())
    }
}

/** CreditCardDate as "MM/yy"; "MM/yyyy" is accepted when reading. */
class JsonCreditCardDateSerializer : JsonSerializer<CreditCardDate>, JsonDeserializer<CreditCardDate> {
    override fun serialize(src: CreditCardDate, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
        JsonPrimitive(src.toString())

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): CreditCardDate {
        val text = json.text()
        // The month takes one or two digits and the year two or four; a three-digit year does not
        // match.
        val (month, year) = Regex("^(\\d{1,2})/(\\d{2}|\\d{4})$").find(text)?.destructured
            ?: throw JsonParseException("Not an MM/yy date: $text")
        if (month.toInt() !in 1..12) throw JsonParseException("Bad card month: $text")
        // Two-digit years land in the 2000s: "7/29" gives month 7 of 2029, and "07/2029" keeps
        // 2029.
        return CreditCardDate(month.toInt(), if (year.length == 2) 2000 + year.toInt() else year.toInt())
    }
}
