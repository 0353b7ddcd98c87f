/*
 * Lets the user pick a collection folder and saves a content into it. show stores the target in a
 * field before the sheet appears. onCreateView builds a plain vertical list and adds one row per
 * folder once the folder call returns. A tap on a row posts the save, and the sheet closes when
 * the save succeeds.
 */
package pdb.app.common.collections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccess
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.profilebase.post.PostApi
import pdb.app.wording.R as WordingR
import unnamed.DensityUtil
import unnamed.callApi
import unnamed.handleError

/** What to save: a content of a type ("post", ...) for a user. */
data class PickCollectionArgs(val userId: String, val type: String, val contentId: String)

/** Lists the user's collection folders; a tap saves the content into that folder. */
class PickCollectionFolderSheet : BaseBottomSheetDialogFragment() {
    /**
     * Kept only in memory, so a sheet the system recreates has none, and onViewCreated then
     * dismisses it.
     */
    private var args: PickCollectionArgs? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val pad = DensityUtil.dpToPx(16, requireContext())
        list.setPadding(pad, pad, pad, pad)
        list.addView(TextView(requireContext()).apply { setText(WordingR.string.save_to_collection) })
        // Tied to the view's lifecycle, so the load stops if the sheet's view is destroyed first.
        viewLifecycleOwner.lifecycleScope.launch {
            val result = callApi(PostApi::class.java) { it.folders() }
            // On an error, only the title row remains.
            if (result.error.handleError()) return@launch
            result.data.forEach { folder ->
                list.addView(TextView(requireContext()).apply {
                    text = getString(WordingR.string.folder_x_count, folder.name, folder.count)
                    setPadding(0, pad, 0, pad)
                    setOnClickListener { save(folder.name) }
                })
            }
        }
        return list
    }

    private fun save(folder: String) {
        // Without args the tap does nothing.
        val args = args ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val result = callApi(PostApi::class.java) { it.save(PostApi.SaveBody(args.type, args.contentId, folder)) }
            if (result.error.handleError()) return@launch
            // The toast names the folder the server returned, not the tapped name.
            AppToast.showSuccess(getString(WordingR.string.saved_to_x, result.data.name))
            dismissAllowingStateLoss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dismissAllowingStateLoss does not throw when the state has already been saved.
        if (args == null) dismissAllowingStateLoss()
    }

    companion object {
        fun show(fm: FragmentManager, args: PickCollectionArgs) {
            PickCollectionFolderSheet().also { it.args = args }.show(fm, "PickCollectionFolderSheet")
        }
    }
}
