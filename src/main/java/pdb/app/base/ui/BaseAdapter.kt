package pdb.app.base.ui

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import unnamed.BiValueAction

/** A list-backed RecyclerView adapter. */
abstract class BaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder<T>>() {
    private val items = mutableListOf<T>()

    open val datas: List<T> get() = items

    open fun getDataAt(position: Int): T? = items.getOrNull(position)

    open fun getItem(position: Int): T? = items[position]

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        getDataAt(position)?.let { holder.bind(it, position) }
    }

    open fun setDatas(datas: List<T>) {
        items.clear()
        items.addAll(datas)
        notifyDataSetChanged()
    }

    open fun addDatas(datas: List<T>) {
        val start = items.size
        items.addAll(datas)
        notifyItemRangeInserted(start, datas.size)
    }

    open fun setDatasWithFlags(datas: List<T>, rebind: Boolean, safeMode: Boolean) {
        setDatas(datas)
    }

    open fun setDatasWithCallbacks(
        datas: List<T>,
        areItemsTheSame: BiValueAction<T, T>,
        areContentsTheSame: BiValueAction<T, T>,
        changePayload: BiValueAction<T, T>?,
        safeMode: Boolean
    ) {
        val old = items.toList()
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = datas.size
            override fun areItemsTheSame(o: Int, n: Int) = areItemsTheSame(old[o], datas[n]) == true
            override fun areContentsTheSame(o: Int, n: Int) = areContentsTheSame(old[o], datas[n]) == true
            override fun getChangePayload(o: Int, n: Int) = changePayload?.invoke(old[o], datas[n])
        })
        items.clear()
        items.addAll(datas)
        diff.dispatchUpdatesTo(this)
    }
}

/** A view holder of a [BaseAdapter]. */
open class BaseViewHolder<T>(view: View, val adapter: BaseAdapter<T>) : RecyclerView.ViewHolder(view) {
    open fun bind(item: T, position: Int) {}
}
