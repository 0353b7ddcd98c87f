/*
 * Adapter whose items live in an AsyncListDiffer: each submitted list is diffed against the
 * current one with the constructor's item callback, and the changes go to this adapter through
 * AdapterListUpdateCallback. All reads and the item count come from the differ's current list.
 */
package pdb.app.base.ui

import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import unnamed.BiValueAction

@Suppress("unused") abstract class BaseAsyncAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>) : BaseAdapter<T>() {
    private val differ = AsyncListDiffer(
        AdapterListUpdateCallback(this),
        AsyncDifferConfig.Builder(diffCallback).build()
    )
        .apply { addListListener { previousList, currentList -> } }

    override val datas: List<T> get() = differ.currentList
    override fun getDataAt(position: Int): T? = differ.currentList.getOrNull(position)

    /**
     * Unlike getDataAt, this indexes directly and throws for a position outside the list instead
     * of returning null.
     */
    override fun getItem(position: Int): T? = differ.currentList[position]

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    fun submitDataList(dataList: List<T>, commitCallback: Runnable) {
        differ.submitList(dataList, commitCallback)
    }

    fun submitDataList(dataList: List<T>) {
        differ.submitList(dataList)
    }

    override fun setDatas(datas: List<T>) {
        submitDataList(datas)
    }

    override fun addDatas(datas: List<T>) {
        // Copies the current list and appends, so the differ receives a new list to compare
        // against the old one.
        val nowDatas = this.datas.toMutableList()
        nowDatas.addAll(datas)
        submitDataList(nowDatas)
    }

    override fun setDatasWithFlags(datas: List<T>, rebind: Boolean, safeMode: Boolean) {
        submitDataList(datas)
    }
    /**
     * Diffing here uses the item callback given to the constructor.
     */
    override fun setDatasWithCallbacks(
        datas: List<T>,
        areItemsTheSame: BiValueAction<T, T>,
        areContentsTheSame: BiValueAction<T, T>,
        changePayload: BiValueAction<T, T>?,
        safeMode: Boolean
    ) {
        submitDataList(datas)
    }
}
