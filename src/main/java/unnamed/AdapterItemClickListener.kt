/*
 * Declares one callback for a tapped row, given the adapter, the tapped view and the row's
 * position.
 */
package unnamed

import android.view.View
import pdb.app.base.ui.BaseAdapter

/** A tap on a row of a [BaseAdapter]'s list. */
interface AdapterItemClickListener {
    fun onItemClick(adapter: BaseAdapter<*>, view: View, pos: Int)
}
