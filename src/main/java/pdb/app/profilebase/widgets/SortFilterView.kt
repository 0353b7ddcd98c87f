/*
 * Shows the first given FilterItem's chosen option, or the item's own text, beside its tinted
 * icon. A tap opens a popup menu of the options, with each item's id set to the option's index.
 * pick stores a copy of the filter with the new index, shows the option's text and hands the
 * option to the listener. The same pick can be called from code.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.PopupMenu
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import pdb.app.base.common.FilterItem

/** A sort bar: it shows the picked option of its filter; a tap lists the options and a pick is handed on. */
class SortFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var filter: FilterItem? = null
    private var onPick: ((FilterItem) -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        setOnClickListener { showOptions() }
    }

    fun setFilters(filters: List<FilterItem>) {
        // Only the first item is used; an empty list leaves no filter, and the text and icon stay
        // as they were.
        filter = filters.firstOrNull()
        val filter = filter ?: return
        // An icon of 0 means none, so an earlier icon stays. mutate keeps the tint from changing
        // other users of the same drawable.
        if (filter.icon != 0) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(context, filter.icon)?.mutate()?.apply { setTint(filter.iconColorNormal) }, null, null, null)
        }
        // A selected index out of range, or no options at all, falls back to the filter's own
        // text.
        text = filter.options?.getOrNull(filter.selectedIndex)?.text ?: filter.text
    }

    fun setOnSortFilterClick(listener: (FilterItem) -> Unit) {
        onPick = listener
    }

    private fun showOptions() {
        // With no filter or no options there is nothing to list, so no menu opens.
        val options = filter?.options ?: return
        PopupMenu(context, this).apply {
            // Item id and order are both the option's index, which pick maps back to the option.
            options.forEachIndexed { index, option -> menu.add(0, index, index, option.text) }
            setOnMenuItemClickListener { pick(it.itemId); true }
        }.show()
    }

    /** Picks the option at [index]: the bar shows it and the listener gets it. */
    fun pick(index: Int) {
        // An index with no option behind it does nothing.
        val filter = filter ?: return
        val option = filter.options?.getOrNull(index) ?: return
        // The held filter keeps the choice as a copy carrying the new index.
        this.filter = filter.copy(selectedIndex = index)
        text = option.text
        onPick?.invoke(option)
    }
}
