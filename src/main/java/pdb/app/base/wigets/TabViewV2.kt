/*
 * The creator and the binders must be set before setTabs. The creator is forced non-null for each
 * tab, and a binder set later only shows on the next selection.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of tabs, one view a tab made by the creator, the tab in its tag. The inactive binder draws every tab,
 * the active binder then the selected one; a tap selects its tab.
 */
class TabViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface Tab {
        val name: String
    }

    private var creator: (() -> View)? = null
    private var inactiveBinder: ((View) -> Unit)? = null
    private var activeBinder: ((View) -> Unit)? = null
    private var listener: ((Int, Tab) -> Unit)? = null
    private var enableReselected = false
    /**
     * A value of -1 means no tab is selected. setTabs resets it, so the first selectTab after new
     * tabs always reports, even for index 0.
     */
    private var selected = -1

    fun setCreator(creator: () -> View) {
        this.creator = creator
    }

    fun setInactiveBinder(binder: (View) -> Unit) {
        inactiveBinder = binder
    }

    fun setActiveBinder(binder: (View) -> Unit) {
        activeBinder = binder
    }

    fun setEnableReselected(enable: Boolean) {
        enableReselected = enable
    }

    fun setOnTabSelectedListener(listener: (Int, Tab) -> Unit) {
        this.listener = listener
    }

    fun setTabs(tabs: List<Tab>) {
        removeAllViews()
        selected = -1
        tabs.forEachIndexed { i, tab ->
            val view = creator!!.invoke()
            view.tag = tab
            // The index is captured for each view, so clicks stay correct until setTabs rebuilds
            // the row.
            view.setOnClickListener { selectTab(i) }
            addView(view)
            inactiveBinder?.invoke(view)
        }
    }

    /** Selects the tab at [index]; the selected one again only when reselecting is enabled. */
    fun selectTab(index: Int) {
        // Out-of-range indexes are ignored. With reselecting enabled, a tap on the selected tab
        // repaints it and reports it again.
        if (index !in 0 until childCount || (index == selected && !enableReselected)) return
        selected = index
        // Setting every tab back to inactive first clears the old active look without tracking
        // which tab had it.
        for (i in 0 until childCount) inactiveBinder?.invoke(getChildAt(i))
        activeBinder?.invoke(getChildAt(index))
        listener?.invoke(index, getChildAt(index).tag as Tab)
    }
}
