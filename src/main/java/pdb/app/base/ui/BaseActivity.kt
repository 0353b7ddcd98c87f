/*
 * Base activity that sets up status bar immersion from the constructor flags and the current night
 * mode. It can also build a fragment container with an optional banner slot below it. Window
 * insets from an InsetsObserver feed the navBarHeight and keyboardHeight LiveData and the open
 * onNavBarChanged and onKeyboardChanged hooks. It also runs a notification permission flow:
 * callers set callbacks, then launch permissionLauncher; onPause stamps the time while a request
 * is pending, and the result handler uses that stamp to decide whether to open the system
 * notification settings. One loading dialog is shared by showBlockAlert and dismissLoading.
 */
package pdb.app.base.ui

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import pdb.app.base.R
import pdb.app.base.inset.InsetsObserver
import pdb.app.wording.R as WordingR
import unnamed.AppLog
import unnamed.ClickCallback
import unnamed.EventTracker
import unnamed.FeatureFlags
import unnamed.ImmersionHelper
import unnamed.InitialPadding
import unnamed.ListenerHost
import unnamed.ListenerList
import unnamed.LoadingDialog
import unnamed.NotificationPermission
import unnamed.TrackerSource

/**
 * activity基类
 */
abstract class BaseActivity(
    private val fragmentContainer: Boolean = false,
    private val immersion: Boolean = true, // 是否默认做沉浸式,默认true,
    private val inverseDarkStatusBar: Boolean = false, // 只在 forceLightStatus == null 时有效;创建contentView之前调用 ,automatic模式下深色模式状态栏图标是否与浅色模式保持一致;
    private val forceLightStatusBar: Boolean? = null, // 强制状态栏图标显示深/浅色 ,为null是automatic模式; 创建contentView之前调用
    private val showNavBannerAd: Boolean = false
) : AppCompatActivity(), ListenerHost {
    /**
     * Set to true by the lambda given to the permission contract and cleared after each result;
     * onPause only stamps pauseTime while it is true.
     */
    private var awaitingPermission = false
    /**
     * elapsedRealtime of the last pause during a pending request, or 0; with 0 the gap to the
     * result is far above 200 ms, so settings are not opened.
     */
    private var pauseTime = 0L

    /**
     * Kept across results until replaced or onDestroy; when its Boolean answer is true, the
     * automatic jump to settings is skipped.
     */
    private var deniedCallback: ClickCallback? = null
    /**
     * Cleared after every result, so it has to be set again before each launch.
     */
    private var permissionCallback: ClickCallback? = null
    /**
     * Set by the first setPermissionCallback call and not cleared anywhere in this class.
     */
    private var hasPendingCallback = false
    private val listeners = ListenerList()

    val permissionLauncher = registerForActivityResult(
        RequestPermission { awaitingPermission = true }
    ) { isGranted ->
        permissionCallback?.invoke(isGranted)
        // A null deniedCallback counts as not handled. Example: pause stamped at 10000 ms and
        // denial delivered at 10150 ms give a 150 ms gap, under 200, so the app notification
        // settings page for this package is opened.
        val isHandled =
            deniedCallback?.invoke(isGranted) ?: false
        // a denial that returns almost immediately after the launch means the system dialog was not shown
        if (isHandled.not() && awaitingPermission && (SystemClock.elapsedRealtime() - pauseTime) < 200 && isGranted.not()) {
            // Failures to log or to start the settings activity are caught so the handler still
            // reaches the reset below.
            try {
                EventTracker.of(TrackerSource).logEvent("autoPost2Setting", null)
                startActivity(Intent("android.settings.APP_NOTIFICATION_SETTINGS").also { intent ->
                    intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                })
            } catch (t: Throwable) {
                // ignore
            }
        }
        // Reset so the next launch starts clean; deniedCallback is left in place.
        pauseTime = 0L
        awaitingPermission = false
        permissionCallback = null
    }

    val notificationSettingsLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // On denial the prompt is started again with this same launcher; done() is called
            // after every result, granted or not.
            if (it.not()) {
                // 如果没有授权 尝试再次拉起
                NotificationPermission.prompt(this, null, notificationSettingsLauncher)
            }
            NotificationPermission.done()
        }



    fun setDeniedCallback(callback: ClickCallback?) {
        this.deniedCallback = callback
    }

    /**
     * Stores the callback for the next result and returns whether this method was already called
     * on this instance: false the first time, true after that.
     */
    fun setPermissionCallback(callback: ClickCallback? = null):Boolean {
        this.permissionCallback = callback
        val pending = this.hasPendingCallback
        this.hasPendingCallback = true
        return pending
    }

    /**
     * Set the permission and denied callbacks before calling this, since the result handler reads
     * them when the answer arrives.
     */
    fun requestNotificationPermission() {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    // 软键盘高度
    val keyboardHeight = MutableLiveData<Int>(-1)

    // 底部导航栏高度
    val navBarHeight = MutableLiveData<Int>(-1)

    /**
     * Created in onCreate and nulled in onDestroy, so it is null outside that span.
     */
    var insetsObserver: InsetsObserver? = null
        private set

    /** 底部菜单栏的高度 **/
    open fun onNavBarChanged(navBarHeight: Int) {
        AppLog.debug("BaseActivity") {
            "${javaClass.simpleName}: onNavBarChanged nav-bar height = $navBarHeight"
        }
    }

    /** 软键盘高度 **/
    open fun onKeyboardChanged(keyboardHeight: Int, isVisible: Boolean) {
        AppLog.debug("BaseActivity") {
            "${javaClass.simpleName}: onKeyboardChanged height = $keyboardHeight  isShown = $isVisible"
        }
    }

    /**
     * Tests FLAG_FULLSCREEN in the window attributes; the keyboard height is computed with the
     * negation of this value.
     */
    val isFullscreen: Boolean
        get() = window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
    private var firstLaunch = true
    val fragmentContainerId = R.id.fragment_container
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set only when both fragmentContainer and showNavBannerAd are true; otherwise it stays null.
     */
    var adContainer: FrameLayout? = null
        private set

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only automatic mode reacts to night mode changes; with forceLightStatusBar set, the
        // choice made in onCreate stays. With inverseDarkStatusBar false, night passes true and
        // day passes false to setLightStatusBar; the flag swaps both.
        if (immersion && forceLightStatusBar == null) {
            when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    ImmersionHelper.setLightStatusBar(
                        this,
                        !inverseDarkStatusBar
                    )
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    ImmersionHelper.setLightStatusBar(
                        this,
                        inverseDarkStatusBar
                    )
                }
                else -> {
                    // other
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same status bar choice as onConfigurationChanged, made once at creation ahead of
        // setContentView below.
        if (immersion) {
            ImmersionHelper.applyImmersion(this)
            if (forceLightStatusBar != null) {
                ImmersionHelper.setLightStatusBar(this, forceLightStatusBar)
            } else {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        ImmersionHelper.setLightStatusBar(
                            this,
                            !inverseDarkStatusBar
                        )
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        ImmersionHelper.setLightStatusBar(
                            this,
                            inverseDarkStatusBar
                        )
                    }
                    else -> {
                    }
                }
            }
        }
        if (fragmentContainer) {
            if (showNavBannerAd) {
                // The weighted frame takes the height left over by the wrap-content ad slot added
                // beneath it, so fragments fill the rest of the window.
                val contentLayout = LinearLayout(this)
                contentLayout.orientation = LinearLayout.VERTICAL
                val contentFrameLayout = FrameLayout(this)
                contentFrameLayout.id = fragmentContainerId
                contentLayout.addView(
                    contentFrameLayout,
                    LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 1f
                    }
                )
                val adLayout = FrameLayout(this)
                adLayout.id = R.id.adContainer
                this.adContainer = adLayout
                adLayout.setBackgroundResource(R.color.content_bg)
                contentLayout.addView(
                    adLayout,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                this.setContentView(contentLayout, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            } else {
                val layout = FrameLayout(this)
                layout.id = fragmentContainerId
                this.setContentView(layout, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
            }
        }
        // Each callback publishes to the LiveData first and then calls the open hook, so observers
        // and subclasses get the same value; the fullscreen state is read anew on every keyboard
        // change.
        insetsObserver = InsetsObserver(
            window.decorView,
            onNavBarChanged = {
                FeatureFlags.check(it > 0)
                navBarHeight.value = it
                onNavBarChanged(it)
            },
            onKeyboardChanged = {
                val height = it.heightFor(isFullscreen.not())
                keyboardHeight.value = height
                onKeyboardChanged(height, height > 0)
            },
            onApplyInitialPadding = {
                applyInitialPadding(window.decorView, it, InitialPadding())
            },
            null
        )
    }

    /**
     * The default hands the insets to the decor view's own handling; overrides receive the
     * InitialPadding built for each call.
     */
    open fun applyInitialPadding(view: View, insets: WindowInsets, initialPadding: InitialPadding) {
        view.onApplyWindowInsets(insets)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
        loadingDialog = null
        // Drops the dialog, the observer and the callbacks held by this activity.
        insetsObserver = null
        deniedCallback = null
        permissionCallback = null
    }

    override fun onPause() {
        super.onPause()
        if (awaitingPermission) { // ensure set to elapsedRealtime when activity actually paused
            pauseTime = SystemClock.elapsedRealtime()
        }
    }

    override fun onStart() {
        // An exception from super.onStart is logged with the class name and not rethrown.
        try {
            super.onStart()
        } catch (t: Throwable) {
            AppLog.info { this.javaClass.name + " -> onStart" }
            AppLog.error("BaseActivity", t)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // On regaining focus, the last published keyboard height is replayed to the observer;
        // before any report that value is -1, and 0 is used only if it is null.
        if (hasFocus && FeatureFlags.isEnabled()) {
            insetsObserver?.applyKeyboardHeight(keyboardHeight.value ?: 0)
        }
    }

    override fun notifyListeners(param: Boolean) {
        listeners.dispatch(param)
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showBlockAlert(content: String = getString(WordingR.string.loading)) {
        // One dialog is kept and reused across calls until dismissLoading or onDestroy drops it.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog?.show(content)
    }
}
