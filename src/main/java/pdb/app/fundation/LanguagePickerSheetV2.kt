/*
 * Shows the app's languages as a plain list dialog and hands the tapped name to a callback set by
 * show.
 */
package pdb.app.fundation

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import pdb.app.wording.R as WordingR

/** Picks one language from the app's list. */
class LanguagePickerSheetV2 : DialogFragment() {
    private var onPick: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The tapped index picks from this same array, so the name passed on is the one shown.
        val languages = resources.getStringArray(WordingR.array.languages)
        return AlertDialog.Builder(requireContext())
            .setTitle(arguments?.getString("title"))
            .setItems(languages) { _, which -> onPick?.invoke(languages[which]) }
            .create()
    }

    companion object {
        const val TAG = "LanguagePickerSheetV2"

        /**
         * The title travels in the fragment's arguments and the callback is set on the instance;
         * the dialog is added under TAG.
         */
        fun show(fm: FragmentManager, selected: String?, title: String, onPick: (String) -> Unit) {
            LanguagePickerSheetV2().apply {
                arguments = Bundle().apply { putString("title", title) }
                this.onPick = onPick
            }.show(fm, TAG)
        }
    }
}
