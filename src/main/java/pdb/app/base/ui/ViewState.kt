/*
 * Holds one list page. time defaults to the moment of creation, so two states with equal data made
 * at different moments compare unequal.
 */
package pdb.app.base.ui

import unnamed.ListState

/** The state of one page of a list: its data, its load state and whether it refreshes the list. */
data class ViewState<T>(
    val data: List<T>? = null,
    val state: ListState,
    val time: Long = System.currentTimeMillis(),
    val isRefresh: Boolean = false,
    val extra: Any? = null
) {
    companion object
}
