/*
 * A BottomSheetDialog that reads its draggable flag from a SheetHost when it starts and reports
 * the hidden state back to that host. On a non-modal sheet the window flags let the window beneath
 * keep getting touches.
 */
package pdb.app.base.ui

import android.content.Context
import android.view.View
import android.view.WindowManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import unnamed.SheetHost

/**
 * A bottom-sheet dialog that asks its host whether it may be dragged and tells it when it is hidden.
 * A non-modal sheet lets touches outside it through to the window below.
 */
class BottomSheetDialogWithOutsideCall(
    context: Context,
    theme: Int,
    private val isModal: Boolean,
    cancelable: Boolean,
    private val sheetHost: SheetHost
) : BottomSheetDialog(context, theme) {
    init {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
    }

    override fun onStart() {
        super.onStart()
        if (!isModal) {
            // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind
            // it, and clearing FLAG_DIM_BEHIND leaves those windows undimmed.
            window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // This is read on each start, so a change in the host takes effect the next time the
        // dialog starts.
        behavior.isDraggable = sheetHost.isDraggable()
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) sheetHost.onSheetHidden()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }
}
