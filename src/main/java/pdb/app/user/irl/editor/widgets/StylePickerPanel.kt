package pdb.app.user.irl.editor.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import pdb.app.base.R
import unnamed.ColorLabel
import unnamed.dpToPx

/** The Style tab's colour swatches: a tap picks the colour of the story's text; the picked one is ringed. */
class StylePickerPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : HorizontalScrollView(context, attrs) {
    var onColorClicked: ((ColorLabel) -> Unit)? = null

    private val row = LinearLayout(context)
    private var colors: List<ColorLabel> = emptyList()

    init {
        row.setPadding(16.dpToPx(), 16.dpToPx(), 16.dpToPx(), 16.dpToPx())
        addView(row)
    }

    fun setColors(colors: List<ColorLabel>) {
        this.colors = colors
        row.removeAllViews()
        colors.forEachIndexed { i, label ->
            row.addView(View(context).apply {
                setOnClickListener {
                    selectColor(i)
                    onColorClicked?.invoke(label)
                }
            }, LinearLayout.LayoutParams(36.dpToPx(), 36.dpToPx()).apply { marginEnd = 12.dpToPx() })
        }
    }

    /** Rings the swatch at [index] and no other. */
    fun selectColor(index: Int) {
        colors.forEachIndexed { i, label ->
            row.getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(label.colorInt)
                if (i == index) setStroke(3.dpToPx(), ContextCompat.getColor(context, R.color.pbdgreen_04))
            }
        }
    }

    /** Shows the colour of the label being edited as the picked one. */
    fun updateColorLabel(colorLabel: ColorLabel) {
        selectColor(colors.indexOfFirst { it.color.equals(colorLabel.color, ignoreCase = true) })
    }
}
