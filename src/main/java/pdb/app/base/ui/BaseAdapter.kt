/*
 * Keeps a private item list behind a RecyclerView adapter. setDatas and addDatas replace or extend
 * the list with the matching notify calls, and setDatasWithCallbacks diffs the old and new lists
 * with comparisons the caller supplies. Binding hands each item to BaseViewHolder.bind. Holders
 * route taps back through onItemClick, which also moves the single selected row, and through
 * onChildClick. The adapter remembers the RecyclerView it is attached to, and context,
 * layoutInflater and placeholderOptions need that attachment.
 */
package pdb.app.base.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import pdb.app.base.R
import unnamed.AdapterItemClickListener
import unnamed.BiValueAction
import unnamed.ImageLoader
import unnamed.ImageRequest
import unnamed.OnItemChildClickListener

/** A list-backed RecyclerView adapter. */
abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {
    private val items = mutableListOf<T>()
    /**
     * Set only while the adapter is attached; context() throws once it is null.
     */
    private var recyclerView: RecyclerView? = null
    private var childClickListener: OnItemChildClickListener? = null

    /** Taps on the views that the rows bind ([BaseViewHolder.bindClick]), with the row's position. */
    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        childClickListener = listener
    }

    internal fun onChildClick(view: View, position: Int) {
        childClickListener?.onItemChildClick(this, view, position)
    }
    private var itemClickListener: AdapterItemClickListener? = null
    /**
     * NO_POSITION means nothing is selected. Only onItemClick changes the selection, and replacing
     * the data leaves it at the same index.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    /** The context of the list this adapter is attached to. */
    fun context(): Context = recyclerView!!.context

    fun layoutInflater(): LayoutInflater = LayoutInflater.from(context())

    /** The base of this list's image loads. */
    open fun placeholderOptions(): ImageRequest = ImageLoader.with(context())

    fun setOnItemClickListener(listener: AdapterItemClickListener) {
        itemClickListener = listener
    }

    /** The row tapped last is the selected one. */
    fun isSelected(position: Int): Boolean = position == selectedPosition

    internal fun onItemClick(view: View, position: Int) {
        // A tap on a row that is being removed or not yet laid out has no position and is ignored.
        if (position == RecyclerView.NO_POSITION) return
        val old = selectedPosition
        selectedPosition = position
        // Example: with row 2 selected, a tap on row 5 rebinds row 2 so it can draw as unselected
        // and row 5 so it draws as selected, and only then calls the listener.
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
        notifyItemChanged(position)
        itemClickListener?.onItemClick(this, view, position)
    }

    open val datas: List<T> get() = items

    /**
     * getDataAt returns null outside the list, while getItem throws there.
     */
    open fun getDataAt(position: Int): T? = items.getOrNull(position)

    open fun getItem(position: Int): T? = items[position]

    override fun getItemCount(): Int = items.size

    /**
     * Empty when the list has no items.
     */
    val itemIndices: IntRange get() = 0 until itemCount

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        // A null item from an overriding getDataAt leaves the holder showing what it showed
        // before.
        getDataAt(position)?.let { holder.bind(it, position) }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        // Holders that do not override the payload bind fall back to the full bind.
        getDataAt(position)?.let { holder.bind(it, position, payloads) }
    }

    open fun setDatas(datas: List<T>) {
        items.clear()
        items.addAll(datas)
        // Every row is rebound, and selectedPosition is kept as an index rather than tied to an
        // item.
        notifyDataSetChanged()
    }

    open fun addDatas(datas: List<T>) {
        val start = items.size
        items.addAll(datas)
        // Only the new rows are inserted, starting at the old size; an empty list notifies a range
        // of 0.
        notifyItemRangeInserted(start, datas.size)
    }

    open fun setDatasWithFlags(datas: List<T>, rebind: Boolean, safeMode: Boolean) {
        // Replaces the list just as setDatas does.
        setDatas(datas)
    }

    open fun setDatasWithCallbacks(
        datas: List<T>,
        areItemsTheSame: BiValueAction<T, T>,
        areContentsTheSame: BiValueAction<T, T>,
        changePayload: BiValueAction<T, T>?,
        safeMode: Boolean
    ) {
        // A snapshot of the current rows, which DiffUtil compares by index against datas.
        val old = items.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = datas.size
            // A null answer from the callback counts as false, so such rows are treated as
            // different.
            override fun areItemsTheSame(o: Int, n: Int) = areItemsTheSame(old[o], datas[n]) == true
            override fun areContentsTheSame(o: Int, n: Int) = areContentsTheSame(old[o], datas[n]) == true
            // A null payload, or no changePayload at all, turns a change into a full rebind.
            override fun getChangePayload(o: Int, n: Int) = changePayload?.invoke(old[o], datas[n])
        })
        items.clear()
        items.addAll(datas)
        // Dispatched after items holds the new list, so rows bound during the updates read the new
        // data. Example: old [A, B] and new [B'], where B and B' are the same item with new
        // content, removes A and changes B.
        diff.dispatchUpdatesTo(this)
    }
}

/** A view holder of a [BaseAdapter]. */
open class BaseViewHolder<T>(view: View, private val adapter: BaseAdapter<T>) : RecyclerView.ViewHolder(view) {
    /** A tap on [view] goes to the adapter's child-click listener. */
    fun bindClick(view: View) {
        // The position is read at tap time, so a moved row reports where it is now, and a tap
        // while the holder has no position is dropped.
        view.setOnClickListener { if (bindingAdapterPosition != RecyclerView.NO_POSITION) adapter.onChildClick(it, bindingAdapterPosition) }
    }
    /** A tap on the view is a tap on this holder's row (the adapter's item click). */
    fun setupView(view: View) = view.setOnClickListener { adapter.onItemClick(it, bindingAdapterPosition) }

    open fun bind(item: T, position: Int) {}

    /**
     * By default the payloads are ignored and the full bind runs.
     */
    open fun bind(item: T, position: Int, payloads: List<Any>) = bind(item, position)

    fun context(): Context = itemView.context

    /** A card: clipped to its background's outline. */
    fun applyCardStyle(view: View) {
        // The clip follows the outline that the background supplies, so a rounded background also
        // rounds the card's content.
        view.clipToOutline = true
    }

    /** A card's frame: the scrim over its lower part, shown with its label. */
    fun applyFrameStyle(view: View) {
        val scrim = ContextCompat.getColor(view.context, R.color.card_scrim)
        // The scrim colour sits at the bottom edge and fades to transparent at the top across the
        // view's full height, drawn over the content as the foreground.
        view.foreground = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(scrim, Color.TRANSPARENT))
    }
}
