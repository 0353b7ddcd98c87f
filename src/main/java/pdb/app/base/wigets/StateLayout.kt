/*
 * A FrameLayout that adds its own loading, error and empty views on top of whatever children the
 * caller adds, and updateState shows at most one of them. Content children, and any views bound
 * with bindContent, show for every other state and are hidden while a state view shows.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import unnamed.ListState

/** Shows loading, error-retry or empty over its content, by [ListState]; the content shows otherwise. */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val loadingView = LoadingView(context)
    private val errorView = ErrorRetryView(context)
    private val emptyView = EmptyView(context)
    private val stateViews = listOf<View>(loadingView, errorView, emptyView)
    var state: ListState = ListState.NONE
        private set
    private var bound: List<View> = emptyList()

    init {
        // The state views are added first, so children inflated from XML come after them at higher
        // indexes.
        stateViews.forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
        updateState(ListState.NONE)
    }

    fun setOnErrorRetryClick(onClick: () -> Unit) {
        errorView.retryButton.setOnClickListener { onClick() }
    }

    fun updateState(state: ListState) {
        this.state = state
        loadingView.isVisible = state == ListState.LOADING
        errorView.isVisible = state == ListState.ERROR
        emptyView.isVisible = state == ListState.EMPTY
        val showContent = state != ListState.LOADING && state != ListState.ERROR && state != ListState.EMPTY
        // Any child that is not one of the state views counts as content, whenever it was added.
        for (i in 0 until childCount) getChildAt(i).takeIf { it !in stateViews }?.isVisible = showContent
        bound.forEach { it.isVisible = showContent }
    }

    fun setState(state: ListState) = updateState(state)

    /** The content and a view outside this layout (a bottom bar) show and hide together with the state. */
    fun bindContent(content: View, extra: View) {
        bound = listOf(content, extra)
        // Reapplies the current state so that the newly bound views match it at once.
        updateState(state)
    }

    /** The first child that is not a state view. */
    fun contentView(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !in stateViews }
}
