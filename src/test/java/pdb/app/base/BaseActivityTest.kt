/*
 * Tests BaseActivity behaviour through MainActivity and a subclass with an ad banner. It covers
 * which containers exist, that the loading dialog is reused and dismissed, and how the
 * notification-permission result is routed. Started activities are drained from the Robolectric
 * shadow to see whether the app opened the notification settings screen.
 */
package pdb.app.base

import android.Manifest
import android.content.pm.PackageManager
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pdb.app.MainActivity
import pdb.app.base.ui.BaseActivity
import unnamed.LoadingDialog

/**
 * nextStartedActivity removes each intent it returns and gives null when none remain, which ends
 * the sequence. A later call therefore sees only starts made after it.
 */
private fun BaseActivity.startedActions() = generateSequence { shadowOf(this).nextStartedActivity }.map { it.action }.toList()

private const val SETTINGS = "android.settings.APP_NOTIFICATION_SETTINGS"

/**
 * Turning on both the fragment container and the navigation banner ad makes BaseActivity create
 * the ad container.
 */
class AdHostActivity : BaseActivity(fragmentContainer = true, showNavBannerAd = true)

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun fragmentAndAdContainers() {
        val plain = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(plain.findViewById<FrameLayout>(plain.fragmentContainerId) != null)
        assertNull(plain.adContainer)

        val withAd = Robolectric.buildActivity(AdHostActivity::class.java).setup().get()
        assertNotNull(withAd.findViewById<FrameLayout>(withAd.fragmentContainerId))
        assertEquals(R.id.adContainer, withAd.adContainer!!.id)
    }

    @Test
    fun loadingDialogShowsOnceAndDismisses() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.showBlockAlert()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is LoadingDialog && dialog.isShowing)
        // A second call with a message still leaves the same dialog as the latest one, so no
        // second dialog is created.
        activity.showBlockAlert("again")
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
        activity.dismissLoading()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun notificationPermissionGrantReachesTheCallback() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var result: Boolean? = null
        assertFalse(activity.setPermissionCallback { result = it; null })
        activity.requestNotificationPermission()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0])
        // Granting through the request's own code is what delivers true to the callback. The
        // settings screen stays unopened.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, result)
        assertFalse(SETTINGS in activity.startedActions())
    }

    @Test
    fun quickDenialOpensNotificationSettings() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.requestNotificationPermission()
        // The denial arrives while the activity is paused and no denied callback is set. The
        // activity then opens the app notification settings.
        controller.pause()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(SETTINGS in activity.startedActions())
    }

    @Test
    fun handledDenialStaysInTheApp() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // A denied callback that returns true counts as handled, so the same paused denial no
        // longer opens the settings.
        activity.setDeniedCallback { true }
        activity.requestNotificationPermission()
        controller.pause()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(SETTINGS in activity.startedActions())
    }
}
