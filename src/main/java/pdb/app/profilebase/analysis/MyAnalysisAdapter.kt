/*
 * Shows posted analyses as one visual group of cards. Each row's margins and outline clipping
 * depend on its position and the item count, so the group gets rounded outer ends. Clicks on the
 * edit icon are registered through the base holder's bindClick. updateAnalysis finds an item by
 * id, edits its content in place and redraws only that row.
 */
package pdb.app.profilebase.analysis

import android.view.ViewGroup
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.ui.BaseViewHolder
import pdb.app.profilebase.databinding.ItemMyPostedAnalysisBinding
import pdb.app.repo.analysis.AnalysisDetailData
import pdb.app.wording.R
import unnamed.AnalysisItem
import unnamed.DateFormatter
import unnamed.KeyboardUtil
import unnamed.dp
import unnamed.formatCount

class MyAnalysisAdapter : BaseAdapter<AnalysisItem>() {

    class ViewHolder(
        private val binding: ItemMyPostedAnalysisBinding,
        private val adapter: MyAnalysisAdapter
    ) : BaseViewHolder<AnalysisItem>(binding.root, adapter) {

        init {
            // Registered once per holder, not per bind, so recycling does not add the listener
            // again.
            bindClick(binding.ivEdit)
        }

        /**
         * Example with 3 items: position 0 gets a top margin, position 2 a bottom margin, and
         * position 1 is drawn unclipped. With 1 item, position 0 gets outer margins.
         */
        override fun bind(data: AnalysisItem, position: Int) {
            // Order matters here. The single-item case must come before the plain position 0 case,
            // or a lone card would only get a top margin. A recycled card first loses the margins
            // and clip of its last position.
            KeyboardUtil.setTopMargin(binding.root, 0)
            KeyboardUtil.setBottomMargin(binding.root, 0)
            binding.root.clipToOutline = true
            // The branches are checked top to bottom, so the last-position case never sees a
            // single item, and only middle rows turn clipping off.
            when {
                position == 0 && adapter.itemCount <= 1 -> {
                    // Universal Card
                    KeyboardUtil.setOuterMargin(binding.root, 12.dp)
                }

                position == 0 -> {
                    // Top Card
                    KeyboardUtil.setTopMargin(binding.root, 12.dp)
                }

                position == adapter.itemCount - 1 -> {
                    // Bottom Card
                    KeyboardUtil.setBottomMargin(binding.root, 12.dp)
                }

                else -> {
                    // Middle Card
                    binding.root.clipToOutline = false
                }
            }
            binding.apply {
                tvContent.text = data.content()
                tvCreatedAt.text = context().getString(
                    R.string.created_at_x,
                    DateFormatter.format(data.timestamp())
                )
                tvCharacterCount.text = context().getString(
                    R.string.characters_x,
                    data.characterCount().formatCount()
                )
            }
        }
    }

    /**
     * Passing false lets RecyclerView attach the inflated view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<AnalysisItem> {
        return ViewHolder(
            ItemMyPostedAnalysisBinding.inflate(
                layoutInflater(),
                parent,
                false
            ),
            this
        )
    }

    /**
     * Scans linearly and stops at the first id match. If nothing matches, it does nothing.
     */
    fun updateAnalysis(analysis: AnalysisDetailData) {
        for (position in itemIndices) {
            val target = getItem(position)
            if (target?.id() == analysis.id()) {
                target.editContent(analysis.content)
                notifyItemChanged(position)
                return
            }
        }
    }
}
