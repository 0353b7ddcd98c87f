/*
 * Drives a single footer row from a ListViewState: setState swaps the state and tells RecyclerView
 * whether the row appeared, vanished or changed. onBindViewHolder then shows the one of three
 * stacked children that matches. All three children are built once for each holder, so switching
 * states only toggles visibility.
 */
package pdb.app.base.ui

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.base.wigets.LoadingView
import unnamed.ListViewState

/**
 * A list's footer row of [heightPx]: the [layout] when the list is empty, a retry after an error, a
 * loading view while loading; no row for NONE or SUCCESS.
 */
class StateAdapter(
    private val heightPx: Int,
    @LayoutRes private val layout: Int,
    private val onViewCreated: (View) -> Unit,
    private val onRetry: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var state = ListViewState.NONE

    /**
     * Compares the row count before and after the change: NONE to LOADING inserts, LOADING to
     * ERROR changes, ERROR to SUCCESS removes, and NONE to SUCCESS notifies nothing.
     */
    fun setState(state: ListViewState) {
        val shown = itemCount
        this.state = state
        when {
            shown == 0 && itemCount == 1 -> notifyItemInserted(0)
            shown == 1 && itemCount == 0 -> notifyItemRemoved(0)
            shown == 1 -> notifyItemChanged(0)
        }
    }

    override fun getItemCount() = if (state == ListViewState.NONE || state == ListViewState.SUCCESS) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val frame = FrameLayout(parent.context)
        // The row spans the full width at heightPx, whatever the state.
        frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        val empty = LayoutInflater.from(parent.context).inflate(layout, frame, false)
        // The child order is fixed: empty at 0, error at 1 and loading at 2, and onBindViewHolder
        // reads the children by these indexes.
        frame.addView(empty)
        onViewCreated(empty)
        val center = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        frame.addView(ErrorRetryView(parent.context).apply { retryButton.setOnClickListener { onRetry() } }, center)
        // This is a copy of center, so the loading view gets its own layout params.
        frame.addView(LoadingView(parent.context), FrameLayout.LayoutParams(center))
        return object : RecyclerView.ViewHolder(frame) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val frame = holder.itemView as ViewGroup
        frame.getChildAt(0).isVisible = state == ListViewState.EMPTY
        frame.getChildAt(1).isVisible = state == ListViewState.ERROR
        frame.getChildAt(2).isVisible = state == ListViewState.LOADING
    }
}
