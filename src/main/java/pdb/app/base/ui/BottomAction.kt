/*
 * Builds an action sheet from groups of button cells: create stores the groups and the click
 * callback on a Sheet, and onCreateDialog lays every ButtonCell out as one vertical list of
 * tappable text rows. Every tap dismisses the sheet. A tap on a cell with
 * android.R.id.closeButton, as cancelGroup makes, stops there, while any other row passes its
 * view, whose id is the cell's id, to onClick.
 */
package pdb.app.base.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdb.app.wording.R as WordingR
import unnamed.DensityUtil

/** An action sheet: groups of buttons; a tap closes it and hands the button (its id) on. */
object BottomAction {
    interface CellItem

    /**
     * A textColor of 0 means no colour was given; isDanger takes priority over textColor.
     */
    class ButtonCell(val id: Int, val title: String, val textColor: Int = 0, val isDanger: Boolean = false) : CellItem

    class ActionGroup(val cells: Array<CellItem>)

    fun cancelGroup(context: Context, textColor: Int) =
        ActionGroup(arrayOf(ButtonCell(android.R.id.closeButton, context.getString(WordingR.string.common_cancel), textColor)))

    fun create(groups: Array<ActionGroup>, onClick: (View) -> Unit): BottomSheetDialogFragment =
        Sheet().also {
            it.groups = groups
            it.onClick = onClick
        }

    class Sheet : BottomSheetDialogFragment() {
        var groups: Array<ActionGroup> = emptyArray()
        var onClick: (View) -> Unit = {}

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val dialog = BottomSheetDialog(requireContext())
            val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
            val pad = DensityUtil.dpToPx(16, requireContext())
            for (group in groups) for (cell in group.cells) {
                // Cells that are not ButtonCell are skipped, and groups add no separator, so all
                // cells form one list in their given order.
                val button = cell as? ButtonCell ?: continue
                list.addView(TextView(requireContext()).apply {
                    id = button.id
                    text = button.title
                    gravity = Gravity.CENTER
                    setPadding(pad, pad, pad, pad)
                    // Example: textColor 0 with isDanger false draws black; isDanger true draws
                    // the fixed danger colour whatever textColor holds.
                    setTextColor(if (button.isDanger) Color.rgb(0xD3, 0x2F, 0x2F) else button.textColor.takeIf { it != 0 } ?: Color.BLACK)
                    setOnClickListener {
                        dismiss()
                        if (button.id != android.R.id.closeButton) onClick(it)
                    }
                })
            }
            if (groups.isEmpty()) dismissAllowingStateLoss()
            dialog.setContentView(list)
            return dialog
        }
    }
}
