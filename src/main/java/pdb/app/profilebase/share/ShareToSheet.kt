/*
 * Builds a bottom sheet in code that shows a title, the link and two actions: copy the link, or
 * send it to another app through the system chooser. show stores the title, link and source in the
 * arguments, and the view and the tracking read them back from there. Each action ends in done,
 * which logs the channel and closes the sheet.
 */
package pdb.app.profilebase.share

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.user.R
import unnamed.track

/** The share sheet of a link: copy it, or hand it to another app. */
class ShareToSheet : BaseBottomSheetDialogFragment() {
    /**
     * Read from the arguments on each use, so the value survives re-creation.
     */
    private val link get() = requireArguments().getString("link").orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // An empty or absent title falls back to share_title.
        val title = requireArguments().getString("title").orEmpty().ifEmpty { getString(R.string.share_title) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // These paddings are raw pixels.
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply { text = title; textSize = 18f })
            addView(TextView(context).apply { text = link; setPadding(0, 16, 0, 16) })
            addView(TextView(context).apply {
                setText(R.string.share_copy)
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("link", link))
                    ToastHelpersKt.showSuccessText(AppToast.Companion, getString(pdb.app.wording.R.string.common_succes))
                    done("copy")
                }
            })
            addView(TextView(context).apply {
                setText(R.string.share_more)
                setPadding(0, 24, 0, 24)
                setOnClickListener {
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
                    startActivity(Intent.createChooser(send, title))
                    done("system")
                }
            })
        }
    }

    private fun done(channel: String) {
        // The track event gets the source passed to show and the channel, either "copy" or
        // "system".
        track("shareTo") { putString("from", requireArguments().getString("from")); putString("channel", channel) }
        // dismissAllowingStateLoss still dismisses the sheet when its state has already been
        // saved.
        dismissAllowingStateLoss()
    }

    companion object {
        fun show(fm: FragmentManager, title: String, link: String, from: String) {
            ShareToSheet().apply { arguments = bundleOf("title" to title, "link" to link, "from" to from) }.show(fm, "ShareToSheet")
        }
    }
}
