package com.ralvirex.premiumapp3.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.viewbinding.ViewBinding
import com.ralvirex.premiumapp3.ApplicationInstance
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/** A pickup time counts as ASAP when it is missing or not in the future. */
fun isAsap(calendar: Calendar?): Boolean =
    calendar == null || calendar.timeInMillis <= System.currentTimeMillis()

/** The same instant as a Calendar in [timeZone] (the device zone when null); null for a null date. */
fun Date?.toCalendar(timeZone: TimeZone?): Calendar? =
    this?.let { date -> Calendar.getInstance(timeZone ?: TimeZone.getDefault()).apply { time = date } }

/** Copies the stream (closing it) to a new temp file in the app's cache dir; null on I/O failure. */
fun InputStream.toFile(): File? = use { input ->
    try {
        // Each call makes a new file; removing it is left to the caller.
        File.createTempFile("stream", ".tmp", ApplicationInstance.context.cacheDir)
            .also { file -> file.outputStream().use { input.copyTo(it) } }
    } catch (e: IOException) {
        null
    }
}

fun ViewBinding.hideKeyboard() {
    // Without the service the keyboard is left as is, but focus is still cleared.
    val imm = root.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(root.windowToken, 0)
    // Focus is cleared even when no keyboard was shown.
    root.findFocus()?.clearFocus()
}
