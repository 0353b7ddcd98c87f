/*
 * View-level helpers for clipping, rounded-corner outlines, swapping fragments into a container,
 * and observing LiveData without a lifecycle owner.
 */
package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import pdb.app.base.R

/** Lets the view draw outside its parent's bounds and padding. */
fun View.disableClipping() {
    (this as? ViewGroup)?.apply { clipChildren = false; clipToPadding = false }
    (parent as? ViewGroup)?.apply { clipChildren = false; clipToPadding = false }
}

/** Clips the view to a rounded rectangle of [radiusDp]. */
fun View.setCornerRadius(radiusDp: Int) {
    // The radius is converted to pixels once, here. For example, 8 dp at density 2.5 gives 20 px.
    val radius = radiusDp * resources.displayMetrics.density
    outlineProvider = object : ViewOutlineProvider() {
        // The outline reads width and height each time it is computed, so it follows later size
        // changes.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    clipToOutline = true
}

/** Shows the fragment in the activity's container (BaseActivity's fragment_container). */
fun FragmentActivity.showFragment(fragment: Fragment, containerId: Int = R.id.fragment_container, tag: String? = null) {
    // replace removes whatever the container held. commit schedules the change rather than running
    // it at once.
    supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
}

/** Calls [block] with each value set from now on (the current one first), for as long as the LiveData lives. */
fun <T> LiveData<T>.observe(block: (T) -> Unit) = observeForever { value -> value?.let(block) }

/** As [observe], passing null values on too. */
fun <T> LiveData<T?>.observeNullable(block: (T?) -> Unit) = observeForever { block(it) }
