package com.ralvirex.premiumapp3.ui.activities

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.ralvirex.premiumapp3.R
import com.ralvirex.premiumapp3.events.EVENT_INSETS
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_DISMISS
import com.ralvirex.premiumapp3.events.EVENT_PROGRESS_VIEW_SHOW
import com.ralvirex.premiumapp3.events.EVENT_SET_ACTION_BAR_TITLE
import com.ralvirex.premiumapp3.events.EVENT_UI_HIDE_TOAST
import com.ralvirex.premiumapp3.events.EVENT_UI_SHOW_TOAST
import com.ralvirex.premiumapp3.events.EVENT_UI_STATE_RESPONSE
import com.ralvirex.premiumapp3.services.PresentationController
import com.ralvirex.premiumapp3.services.ServiceController
import com.ralvirex.premiumapp3.services.SettingsController
import com.ralvirex.premiumapp3.ui.dialogs.CustomMessageDialogFragment
import com.ralvirex.premiumapp3.ui.fragments.BaseFragment
import com.ralvirex.premiumapp3.ui.fragments.KoinViewModelFactory
import com.ralvirex.premiumapp3.utils.Bus
import com.ralvirex.premiumapp3.viewmodels.BaseViewModel
import com.ralvirex.premiumapp3.viewmodels.DrawerViewModel
import org.greenrobot.eventbus.Subscribe
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The app's only activity: screens in fragmentContainer (shown by PresentationController on
 * EVENT_UI_STATE_RESPONSE), the side menu bound to DrawerViewModel, the progress overlay, toasts,
 * the action bar and the message dialog. On the Bus while started; handlers hop to the UI thread.
 */
class MainActivity : AppCompatActivity(), KoinComponent {
    private val presentationController: PresentationController by inject()

    lateinit var messageDialog: CustomMessageDialogFragment
        private set

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var sideMenu: View
    private lateinit var progressOverlay: View
    private lateinit var disabledMessage: View
    private lateinit var drawerViewModel: DrawerViewModel
    private var progressWaiting = false
    private var stateLoading = false
    private var navigationMode = EVENT_SET_ACTION_BAR_TITLE.NavigationMode.NONE
    private var snackbar: Snackbar? = null
    private var lastTopInset = -1

    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        presentationController.onImagePicked(if (taken) pictureUri else null)
    }
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        presentationController.onImagePicked(uri)
    }
    private var pictureUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, so calls made while the activity is being created can already reach it.
        presentationController.activity = this
        SettingsController.onUiModeChanged()
        // Content draws behind the system bars, and the top inset is applied by hand below.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_main)
        drawerLayout = view(R.id.drawerLayout)
        sideMenu = view(R.id.sideMenu)
        progressOverlay = view(R.id.progressOverlay)
        disabledMessage = view(R.id.disabledMessage)
        // Hidden until an EVENT_SET_ACTION_BAR_TITLE shows it.
        supportActionBar?.hide()
        // Stays locked until the BOOKING state unlocks it.
        lockDrawerClosed()

        // After recreation the fragment manager restores the dialog fragment, and reusing it
        // avoids a second one.
        messageDialog = supportFragmentManager.findFragmentByTag(CustomMessageDialogFragment.TAG) as? CustomMessageDialogFragment
            ?: CustomMessageDialogFragment()
        messageDialog.hostManager = supportFragmentManager

        ViewCompat.setOnApplyWindowInsetsListener(drawerLayout) { _, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            sideMenu.setPadding(0, top, 0, 0)
            // lastTopInset starts at -1, so the first inset is always sent, then only changes are
            // sent.
            if (top != lastTopInset) {
                lastTopInset = top
                BaseViewModel.topInset = top
                EVENT_INSETS(top)
            }
            // Returned unconsumed, so child views still receive the insets.
            insets
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first closes an open side menu, then goes to the shown screen, and finishes
                // only with no screen shown.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    return
                }
                val shown = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? BaseFragment<*>
                if (shown != null) shown.onBackKeyPressed() else finish()
            }
        })

        setUpSideMenu()
    }

    private fun setUpSideMenu() {
        drawerViewModel = ViewModelProvider(this, KoinViewModelFactory)[DrawerViewModel::class.java]
        lifecycle.addObserver(drawerViewModel)

        val fullName = view<TextView>(R.id.sideMenuFullName)
        val version = view<TextView>(R.id.sideMenuVersion)
        val background = view<ImageView>(R.id.sideMenuBackground)
        val profileImage = view<ImageView>(R.id.sideMenuProfileImage)
        val loggedInItems = listOf<View>(
            view(R.id.menuProfile), view(R.id.menuCamera), view(R.id.menuLogOut)
        )

        drawerViewModel.fullNameLiveData.observe(this) { fullName.text = it }
        drawerViewModel.appVersionLiveData.observe(this) { version.text = it }
        drawerViewModel.backgroundImageLiveData.observe(this) {
            background.setImageBitmap(it)
            background.isVisible = it != null
        }
        drawerViewModel.profileImageLiveData.observe(this) {
            // Falls back to the camera icon when there is no profile image.
            if (it != null) profileImage.setImageDrawable(it) else profileImage.setImageResource(android.R.drawable.ic_menu_camera)
        }
        drawerViewModel.isLoggedInLiveData.observe(this) { loggedIn ->
            loggedInItems.forEach { it.isVisible = loggedIn }
        }

        view<View>(R.id.sideMenuNameBar).setOnClickListener { drawerViewModel.onNameBarClicked() }
        view<View>(R.id.menuProfile).setOnClickListener { drawerViewModel.onNameBarClicked() }
        profileImage.setOnClickListener { drawerViewModel.onShowCameraClicked() }
        view<View>(R.id.menuCamera).setOnClickListener { drawerViewModel.onShowCameraClicked() }
        view<View>(R.id.menuAbout).setOnClickListener { drawerViewModel.onAboutCompanyClicked() }
        view<View>(R.id.menuCall).setOnClickListener { drawerViewModel.onCallTelephoneClicked() }
        view<View>(R.id.menuMinimumRequirements).setOnClickListener { drawerViewModel.onMinimumRequirementsClicked() }
        view<View>(R.id.menuLogOut).setOnClickListener {
            // Closed before logging out, so the menu is not left open over the login screen.
            closeDrawer()
            drawerViewModel.onLogOutClicked()
        }
    }

    override fun onStart() {
        super.onStart()
        // Subscribed only between start and stop. Events sent while stopped are missed, so the UI
        // state is requested again on every start.
        Bus.registerSubscriber(this)
        Bus.registerSubscriber(messageDialog)
        ServiceController.sendUIStateRequest()
    }

    override fun onStop() {
        // Unregistered in the reverse order of registration.
        Bus.unregisterSubscriber(messageDialog)
        Bus.unregisterSubscriber(this)
        super.onStop()
    }

    override fun onDestroy() {
        // A recreated activity may already have set itself in onCreate before this one's onDestroy
        // runs, so only this instance is cleared.
        if (presentationController.activity === this) presentationController.activity = null
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SettingsController.onUiModeChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            when (navigationMode) {
                EVENT_SET_ACTION_BAR_TITLE.NavigationMode.MENU -> drawerLayout.openDrawer(GravityCompat.START)
                EVENT_SET_ACTION_BAR_TITLE.NavigationMode.BACK -> onBackPressedDispatcher.onBackPressed()
                // false lets the framework handle the item.
                EVENT_SET_ACTION_BAR_TITLE.NavigationMode.NONE -> return false
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun <T : View> view(id: Int): T = ActivityCompat.requireViewById(this, id)

    //####################################  used by PresentationController  ####################################

    fun closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    fun lockDrawerClosed() {
        drawerLayout.closeDrawer(GravityCompat.START)
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun takePicture(uri: Uri) {
        // The TakePicture result is only a boolean, so the target uri is kept for the callback.
        pictureUri = uri
        takePictureLauncher.launch(uri)
    }

    fun pickImage() {
        pickImageLauncher.launch("image/*")
    }

    //####################################  bus  ####################################

    private fun updateProgress() {
        // Either reason keeps the overlay up, so dismissing one does not hide the other.
        progressOverlay.isVisible = progressWaiting || stateLoading
    }

    @Subscribe
    fun handle(event: EVENT_PROGRESS_VIEW_SHOW) = runOnUiThread {
        progressWaiting = true
        updateProgress()
    }

    @Subscribe
    fun handle(event: EVENT_PROGRESS_VIEW_DISMISS) = runOnUiThread {
        progressWaiting = false
        updateProgress()
    }

    @Subscribe
    fun handle(event: EVENT_UI_STATE_RESPONSE) = runOnUiThread {
        // Events can arrive after the activity started finishing, and its views must not be
        // changed then.
        if (isFinishing || isDestroyed) return@runOnUiThread
        val state = event.state
        stateLoading = state == EVENT_UI_STATE_RESPONSE.State.LOADING
        updateProgress()
        disabledMessage.isVisible = state == EVENT_UI_STATE_RESPONSE.State.DISABLED
        // The screen container is hidden while the disabled message shows.
        view<View>(R.id.fragmentContainer).isVisible = state != EVENT_UI_STATE_RESPONSE.State.DISABLED
        when (state) {
            EVENT_UI_STATE_RESPONSE.State.LOGIN -> {
                lockDrawerClosed()
                presentationController.showLogin()
            }
            EVENT_UI_STATE_RESPONSE.State.BOOKING -> {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                presentationController.showBooking()
            }
            else -> lockDrawerClosed()
        }
    }

    @Subscribe
    fun handle(event: EVENT_UI_SHOW_TOAST) = runOnUiThread {
        if (isFinishing || isDestroyed) return@runOnUiThread
        // Only one toast shows at a time; a new one replaces the old.
        snackbar?.dismiss()
        snackbar = Snackbar.make(drawerLayout, "${getString(event.title)}\n${getString(event.message)}", Snackbar.LENGTH_LONG)
            .also { it.show() }
    }

    @Subscribe
    fun handle(event: EVENT_UI_HIDE_TOAST) = runOnUiThread {
        val shown = snackbar ?: return@runOnUiThread
        // Cleared first, so a delayed hide dismisses only this snackbar and never one shown later.
        snackbar = null
        // The delayed hide waits 1.5 s.
        if (event.immediately) shown.dismiss() else drawerLayout.postDelayed({ shown.dismiss() }, 1500L)
    }

    @Subscribe
    fun handle(event: EVENT_SET_ACTION_BAR_TITLE) = runOnUiThread {
        val bar = supportActionBar ?: return@runOnUiThread
        // Stored even when the bar is hidden, so the home button acts on the latest mode.
        navigationMode = event.navigationMode
        if (!event.show) {
            bar.hide()
            return@runOnUiThread
        }
        bar.show()
        bar.setDisplayHomeAsUpEnabled(event.navigationMode != EVENT_SET_ACTION_BAR_TITLE.NavigationMode.NONE)
        if (event.navigationMode != EVENT_SET_ACTION_BAR_TITLE.NavigationMode.NONE) {
            bar.setHomeAsUpIndicator(DrawerArrowDrawable(bar.themedContext).apply {
                // DrawerArrowDrawable progress 0 draws the menu icon and 1 draws the back arrow.
                progress = if (event.navigationMode == EVENT_SET_ACTION_BAR_TITLE.NavigationMode.BACK) 1f else 0f
            })
        }
    }
}
