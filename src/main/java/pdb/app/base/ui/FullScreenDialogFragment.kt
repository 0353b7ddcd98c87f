/*
 * A DialogFragment base that drops the dialog frame and stretches the window over the whole
 * screen.
 */
package pdb.app.base.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.DialogFragment

/** A dialog that fills the screen over a dimmed backdrop; the subclass gives its content view. */
open class FullScreenDialogFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run in onCreate, before the dialog is built, for the no-frame style to apply.
        setStyle(STYLE_NO_FRAME, 0)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setLayout(MATCH_PARENT, MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(0x99000000.toInt()))
        }
    }
}
