/*
 * Carries one snapshot of a comment list from a view model's flow to CommentsAdapter.
 */
package pdb.app.profilebase.comment

import unnamed.ListViewState

/** The rows of a comment list loaded so far, its load state, and the load of the next page while there is one. */
class CommentPage(val items: List<Any>, private val state: ListViewState, val loadMore: (() -> Unit)? = null) {
    fun viewState(): ListViewState = state
}
