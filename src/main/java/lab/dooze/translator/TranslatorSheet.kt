/*
 * Builds a bottom sheet with a heading and a result line that first reads the translating text.
 * Once the sheet's view lifecycle exists, it starts the translation and puts the translated text
 * in the result line when the call returns. The work runs in that view lifecycle's scope, so it
 * ends with the view.
 */
package lab.dooze.translator

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.wording.R as WordingR
import unnamed.DensityUtil
import unnamed.appLanguage

/** Translates the text given as the argument "content" into the app's language and shows it. */
class TranslatorSheet : BaseBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val pad = DensityUtil.dpToPx(16, context)
        val result = TextView(context).apply {
            id = pdb.app.base.R.id.tvTranslation
            setText(WordingR.string.translating)
        }
        // The owner is null once the view is destroyed, so no translation starts then.
        // requireArguments throws when the sheet was shown without arguments, and a missing
        // content is translated as an empty string.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            owner?.lifecycleScope?.launch {
                result.text = TranslationService.translate(requireArguments().getString("content").orEmpty(), appLanguage()).text
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(TextView(context).apply { setText(WordingR.string.translation) })
            addView(result)
        }
    }
}
