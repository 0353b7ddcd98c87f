/*
 * Gives a fragment lazy access to its view binding as a delegated property. The first read after
 * the view exists runs the bind function and caches the result. It also registers a view-lifecycle
 * observer that drops the cache when the view is destroyed, so the next view gets a fresh binding
 * and the old one is not kept.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view binding, made on first use from its view and dropped when the view goes. */
class FragmentViewBinding<T : ViewBinding>(private val bind: (Fragment) -> T) : ReadOnlyProperty<Fragment, T> {
    /**
     * Null before the first read and after each view is destroyed.
     */
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        binding?.let { return it }
        // With no view, viewLifecycleOwner throws IllegalStateException, so the binding cannot be
        // read outside the view's lifetime.
        val owner = thisRef.viewLifecycleOwner
        // One observer is added per bind, so each view's lifecycle clears only the binding made
        // for that view.
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                binding = null
            }
        })
        // Runs after the observer is added, so the new binding is always one the observer will
        // clear.
        return bind(thisRef).also { binding = it }
    }
}

/** The comment screens' name for [FragmentViewBinding]. */
typealias ViewBindingDelegate<T> = FragmentViewBinding<T>
