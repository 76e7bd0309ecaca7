package com.ralvirex.premiumapp3.services

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/** Gives controllers the screen's context and activity (e.g. to start a sign-in intent) without holding the fragment elsewhere. */
class ContextProvider(private val fragment: Fragment) {
    /**
     * requireContext throws when the fragment is not attached, so read this only while the screen
     * is shown.
     */
    val context: Context
        get() = fragment.requireContext()

    val activity: Activity
        get() = fragment.requireActivity()
}
