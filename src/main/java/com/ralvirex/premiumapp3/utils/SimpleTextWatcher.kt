package com.ralvirex.premiumapp3.utils

import android.text.Editable
import android.text.TextWatcher

/** TextWatcher that hands the whole text to [onChanged] after each change. */
class SimpleTextWatcher(private val onChanged: (String) -> Unit) : TextWatcher {

    /**
     * Only the finished text matters, so the before and during callbacks do nothing.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * A null Editable is passed on as "".
     */
    override fun afterTextChanged(s: Editable?) = onChanged(s?.toString() ?: "")
}
