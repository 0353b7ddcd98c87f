/*
 * Shows a list of emoji strings in a RecyclerView, one TextView per emoji.
 */
package pdb.app.chat.widgets

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of emoji to send with one tap. */
class QuickEmojiAdapter : RecyclerView.Adapter<QuickEmojiAdapter.Holder>() {
    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    private var items: List<String> = emptyList()

    fun setItems(emojis: List<String>) {
        items = emojis
        /**
         * The whole list is replaced, so every row is redrawn; no click is wired here.
         */
        notifyDataSetChanged()
    }

    /**
     * The text size of 22 is in sp.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply { textSize = 22f })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.text = items[position]
    }

    override fun getItemCount() = items.size
}
