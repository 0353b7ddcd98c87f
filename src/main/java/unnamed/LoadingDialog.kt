/*
 * A modal dialog built in code: a dark translucent panel with a spinner above a white message
 * line. show(content) sets the text, then opens the dialog.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A blocking progress dialog with a message. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val message = TextView(context).apply { setTextColor(Color.WHITE) }

    init {
        // Back presses and taps outside cannot close it, so the caller must call dismiss.
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val pad = DensityUtil.dpToPx(20, context)
            setPadding(pad, pad, pad, pad)
            // An alpha of 0xCC gives black that is about 80% opaque.
            background = ColorDrawable(0xCC000000.toInt())
            addView(ProgressBar(context))
            addView(message)
        })
    }

    fun show(content: String) {
        message.text = content
        show()
    }
}
