/*
 * A vertical empty-state block: a fixed square image above a grey message. The message shows the
 * common empty text until setText replaces it.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import pdb.app.base.R
import unnamed.dpToPx

/** The empty state: an image and a text. */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val textView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The image box is 140.dpToPx(context) on both sides and is centred horizontally by the
        // layout's gravity.
        addView(ImageView(context).apply { setImageResource(R.drawable.img_common_empty) }, LayoutParams(140.dpToPx(context), 140.dpToPx(context)))
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(context, R.color.gray_04))
        textView.setText(pdb.app.wording.R.string.common_empty_desc)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Changes only the message; the image stays as it is.
     */
    fun setText(text: String) {
        textView.text = text
    }
}
