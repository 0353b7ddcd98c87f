/*
 * A vertical error block: a fixed grey error message above a retry button.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import pdb.app.base.R

/** The error state: a message and a retry button. */
class ErrorRetryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * The button is public so that owners such as StateLayout and StateAdapter can attach their
     * retry action; this view sets no listener of its own.
     */
    val retryButton: Button = Button(context).apply { setText(pdb.app.wording.R.string.retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(context, R.color.gray_04))
            setText(pdb.app.wording.R.string.common_error_state)
        })
        // It is added after the message, so the button sits below it.
        addView(retryButton)
    }
}
