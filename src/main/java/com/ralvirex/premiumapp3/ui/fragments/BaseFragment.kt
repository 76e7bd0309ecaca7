package com.ralvirex.premiumapp3.ui.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.ralvirex.premiumapp3.services.ContextProvider
import org.koin.core.component.KoinComponent

/** Builds view models from Koin's definitions, or with their no-arg constructor when Koin has none. */
object KoinViewModelFactory : ViewModelProvider.Factory, KoinComponent {
    /**
     * A Koin definition wins; otherwise the class needs an accessible no-arg constructor, or
     * newInstance throws.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        getKoin().getOrNull(modelClass.kotlin) ?: modelClass.getDeclaredConstructor().newInstance()
}

/**
 * Base of the app's screens: a view binding that lives from onCreateView to onDestroyView, the
 * fragment-scoped view model delegate, the back key and the entry animation.
 */
abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    protected var _binding: VB? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    val binding: VB
        get() = _binding!!

    abstract val fragmentTag: String

    val contextProvider: ContextProvider by lazy { ContextProvider(this) }

    /** `val vm: X by getViewModel()`: one instance per fragment, kept across configuration changes. */
    inline fun <reified VM : ViewModel> getViewModel(): Lazy<VM> =
        lazy { ViewModelProvider(this, KoinViewModelFactory)[VM::class.java] }

    /** Back key while this screen is shown: pops this screen, or closes the app from the first one. */
    open fun onBackKeyPressed() {
        // Only screens added to the back stack make entries, so zero means this is the first
        // screen.
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /** Entry animation; the default fades the screen in. */
    open fun setupAnimations() {
        view?.apply {
            alpha = 0f
            animate().alpha(1f).setDuration(250L).start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses call super first, so the animation starts before their own view setup.
        setupAnimations()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped because the fragment can outlive its view while on the back
        // stack.
        _binding = null
    }
}
