/*
 * An alert dialog whose layout is built in code on every show(): a title, a message, then an
 * end-aligned row of text buttons taken from withButtons. Each button carries its Button.id as its
 * view id, so the listener tells the buttons apart by view.id.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import pdb.app.base.R

/** The app's alert: a title, a message and a row of buttons; a tap hands the button (its id) to the listener and closes it. */
class MessageDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val cancelable: Boolean,
    private val onClickListener: (View) -> Unit,
) : Dialog(context) {
    class Button(val id: Int, val text: String, val defaultHighlight: Boolean)

    private var buttons: List<Button> = emptyList()

    /**
     * Must run before show, because show reads this list when it builds the layout.
     */
    fun withButtons(vararg buttons: Button): MessageDialog = apply { this.buttons = buttons.toList() }

    override fun show() {
        val pad = DensityUtil.dp(20)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            setBackgroundResource(R.color.content_bg)
        }
        root.addView(TextView(context).apply { text = title; textSize = 18f; setTypeface(typeface, Typeface.BOLD) })
        root.addView(TextView(context).apply { text = content; setPadding(0, pad / 2, 0, pad) })
        val row = LinearLayout(context).apply { gravity = Gravity.END }
        buttons.forEach { button ->
            row.addView(TextView(context).apply {
                id = button.id
                text = button.text
                // Only the start padding spaces the buttons apart, so the last button sits at the
                // row's end.
                setPadding(pad, pad / 2, 0, pad / 2)
                if (button.defaultHighlight) setTextColor(context.getColor(R.color.pbdgreen_04))
                setOnClickListener {
                    // The dialog is already dismissed by the time the listener runs.
                    dismiss()
                    onClickListener(it)
                }
            })
        }
        root.addView(row)
        setContentView(root)
        // Cancelability is applied again each time the dialog is shown.
        setCancelable(cancelable)
        super.show()
    }
}
