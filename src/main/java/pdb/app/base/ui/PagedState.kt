package pdb.app.base.ui

/** One page of a paged list: its rows and load state. */
typealias PagedState = ViewState<Any>

/** The state once a list has no more pages. */
@Suppress("UNCHECKED_CAST")
fun ViewState.Companion.noMoreState(list: List<Any>? = null): PagedState = ViewStateKt.noMoreState(this, list) as PagedState
