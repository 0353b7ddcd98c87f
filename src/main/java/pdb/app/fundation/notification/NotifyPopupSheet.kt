/*
 * A notification opt-in bottom sheet built in code from a NotifyPopupContent. The companion sets
 * the content, page name and callback before show. onCreateView logs the show event and lays out
 * the image, the optional title and text, and a switch. Every change of the switch logs the click
 * event and reports the checked state.
 */
package pdb.app.fundation.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.user.R
import unnamed.ImageLoader
import unnamed.track

/** What a notification opt-in popup shows, and the events it logs when shown and when its toggle is used. */
data class NotifyPopupContent(
    val image: Int,
    val title: String?,
    val desc: String?,
    val action: String?,
    val imageUrl: String?,
    val showEvent: String,
    val clickEvent: String,
)

/** The notification opt-in popup: its art, title and text, and a toggle that hands its state to [onNotifyClicked]. */
class NotifyPopupSheet : BaseBottomSheetDialogFragment() {
    private var content: NotifyPopupContent? = null
    private var pageName = ""
    private var onNotifyClicked: (Boolean) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without content, as after the framework recreates the sheet, this returns an empty view
        // and closes.
        val content = content ?: return View(inflater.context).also { dismissAllowingStateLoss() }
        val context = inflater.context
        // Logged each time the view is created, with the page name.
        track(content.showEvent) { putString("page", pageName) }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(ImageView(context).apply {
                // The resource is set first; when a URL is given, ImageLoader is then asked to
                // load it into the same view.
                setImageResource(content.image)
                if (content.imageUrl != null) ImageLoader.with(context).load(content.imageUrl).into(this)
            })
            content.title?.let { addView(TextView(context).apply { text = it; textSize = 18f }) }
            content.desc?.let { addView(TextView(context).apply { text = it }) }
            addView(SwitchCompat(context).apply {
                // Falls back to the default toggle label when the content has no action text.
                text = content.action ?: getString(R.string.notify_popup_toggle)
                setPadding(0, 24, 0, 24)
                // Fires both when the switch turns on and when it turns off, passing the new
                // state.
                setOnCheckedChangeListener { _, isChecked ->
                    track(content.clickEvent) { putString("page", pageName) }
                    onNotifyClicked(isChecked)
                }
            })
        }
    }

    companion object {
        fun show(fm: FragmentManager, content: NotifyPopupContent, pageName: String, onNotifyClicked: (Boolean) -> Unit) {
            NotifyPopupSheet().also {
                it.content = content
                it.pageName = pageName
                it.onNotifyClicked = onNotifyClicked
            }.show(fm, "NotifyPopupSheet")
        }
    }
}
