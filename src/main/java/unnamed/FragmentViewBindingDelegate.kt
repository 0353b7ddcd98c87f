package unnamed

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** A fragment's view binding, made by the factory for each new view of the fragment. */
class FragmentViewBindingDelegate<T>(private val factory: (Fragment) -> T) : ReadOnlyProperty<Fragment, T> {
    private var view: View? = null
    private var binding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val view = thisRef.requireView()
        if (view !== this.view) {
            binding = factory(thisRef)
            this.view = view
        }
        @Suppress("UNCHECKED_CAST")
        return binding as T
    }
}
