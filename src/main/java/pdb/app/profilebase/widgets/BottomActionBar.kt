/*
 * Wires one click listener to every view with an id anywhere under the bar, clickable or not,
 * since setting a listener makes a view clickable.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children

/** A row of actions (vote, comment, save, share); [setClickListener] hands on the taps of each. */
class BottomActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    fun setClickListener(listener: OnClickListener) {
        fun all(view: View): Sequence<View> = sequenceOf(view) + ((view as? ViewGroup)?.children?.flatMap { all(it) } ?: emptySequence())
        // Views without an id are skipped, and views added after this call get no listener.
        children.flatMap { all(it) }.filter { it.id != NO_ID }.forEach { it.setOnClickListener(listener) }
    }
}
