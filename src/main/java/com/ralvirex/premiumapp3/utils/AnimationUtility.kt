/*
 * One helper fades a sign-in screen's views in by id, all at once over FADE_IN_MS, with no stagger
 * between them.
 */
package com.ralvirex.premiumapp3.utils

import android.view.View
import androidx.fragment.app.Fragment

/** Entry animations of the sign-in screens. */
object AnimationUtility {

    private const val FADE_IN_MS = 300L

    /** Fades in the given views of the fragment's view; ids not found there are skipped. */
    fun setupRegisterAnimations(
        fragment: Fragment,
        bgImageId: Int,
        logoImageId: Int,
        nameId: Int,
        phoneTitleId: Int,
        emailTitleId: Int,
        telephoneContainerId: Int,
        continueId: Int,
        orId: Int,
        emailCButtonId: Int,
        googleCButtonId: Int,
        facebookCButtonId: Int,
        appleCButtonId: Int,
        termsTextId: Int,
        privacyTextId: Int,
    ) {
        // Does nothing when the fragment has no view, before onCreateView or after the view is
        // destroyed.
        val root = fragment.view ?: return
        listOf(
            bgImageId, logoImageId, nameId, phoneTitleId, emailTitleId, telephoneContainerId, continueId, orId,
            emailCButtonId, googleCButtonId, facebookCButtonId, appleCButtonId, termsTextId, privacyTextId,
        ).forEach { id ->
            root.findViewById<View>(id)?.run {
                // Alpha is set to 0 first, so the fade starts from transparent even if the view
                // was already showing.
                alpha = 0f
                animate().alpha(1f).setDuration(FADE_IN_MS).start()
            }
        }
    }
}
