/*
 * Keeps the activity most recently created or resumed, reported through the application's activity
 * lifecycle callbacks, and hands it out while it is still usable. The reference is weak, so
 * tracking an activity never keeps a closed screen in memory.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** The activity in front, kept from the application's activity callbacks (registered by the App). */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var front: WeakReference<Activity>? = null

    /**
     * Null when nothing was tracked, when the weak reference has been cleared, or when the
     * activity is finishing or destroyed.
     */
    fun current(): Activity? = front?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    fun currentActivity(): Activity? = current()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        front = WeakReference(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        front = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the destroyed activity is the tracked one, so a newer
        // activity already in front stays tracked.
        if (front?.get() === activity) front = null
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

fun currentActivity(): Activity? = ActivityTracker.current()

/** The activity tracker under the name the subconscious screen calls it. */
typealias ActivityStack = ActivityTracker
