/*
 * Helpers for view sizing, system-bar icon appearance, and merging two LiveData sources into one.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun View.setLayoutSize(width: Int, height: Int) {
    // New plain LayoutParams replace the old ones, so only width and height stay set.
    layoutParams = ViewGroup.LayoutParams(width, height)
}

/** Dark system-bar icons over a light screen, or light ones over a dark screen. */
fun Window.setLight(light: Boolean) {
    WindowCompat.getInsetsController(this, decorView).apply {
        isAppearanceLightStatusBars = light
        isAppearanceLightNavigationBars = light
    }
}

/** The value of [combine] over the latest values of both, again on each change of either. */
fun <A, B, R> LiveData<A>.combineLiveData(other: LiveData<B>, combine: (A?, B?) -> R): LiveData<R> =
    MediatorLiveData<R>().apply {
        // Each source's change is combined with the other's current value, which stays null until
        // that source has been set.
        addSource(this@combineLiveData) { value = combine(it, other.value) }
        addSource(other) { value = combine(this@combineLiveData.value, it) }
    }
