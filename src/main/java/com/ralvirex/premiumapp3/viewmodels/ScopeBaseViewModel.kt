package com.ralvirex.premiumapp3.viewmodels

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import com.ralvirex.premiumapp3.ApplicationInstance

/**
 * Base of the view models scoped to one fragment (added with lifecycle.addObserver): BaseViewModel's
 * Bus registration, colours, insets and analytics, plus string look-up and a keyboard-hide signal.
 */
open class ScopeBaseViewModel : BaseViewModel() {
    /**
     * Posted to ask the screen to hide the keyboard.
     */
    val hideKeyboardLiveData = MutableLiveData<Unit>()

    /**
     * Resolved against the application context, so no activity is referenced.
     */
    fun getString(@StringRes id: Int, vararg formatArgs: Any): String =
        ApplicationInstance.context.getString(id, *formatArgs)
}
