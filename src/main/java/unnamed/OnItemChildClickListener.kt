/*
 * Declares a single-method callback that a Kotlin lambda can implement, and a second name for the
 * same type.
 */
package unnamed

import android.view.View
import pdb.app.base.ui.BaseAdapter

/** A tap on a view inside a list row; [position] is the row's in its adapter. */
fun interface OnItemChildClickListener {
    fun onItemChildClick(adapter: BaseAdapter<*>, view: View, position: Int)
}

/** The comment thread's name for [OnItemChildClickListener]. */
typealias ItemChildClickListener = OnItemChildClickListener
