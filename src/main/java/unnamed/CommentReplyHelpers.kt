/*
 * View and flow helpers for the comment reply screens: fragment colour lookup and closing, a ring
 * border, author colouring and fold-open text. It also provides a flow operator that logs a
 * failure and ends the flow.
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import pdb.app.base.R
import pdb.app.profilebase.widgets.ExpandableTextView
import pdb.app.repo.user.UserItem

/**
 * Throws through requireContext when the fragment is not attached.
 */
fun Fragment.getColorCompat(@ColorRes id: Int): Int = requireContext().getColorCompat(id)

/** Leaves a fragment pushed on a back stack. */
fun Fragment.close() {
    // popBackStack is asynchronous, so the fragment leaves only when the manager runs its pending
    // transactions.
    parentFragmentManager.popBackStack()
}

/** A 1dp ring of [color] round the view. */
fun View.applyBorder(color: Int) {
    val width = dpToPx(1, context)
    background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setStroke(width, color)
    }
    // Padding equal to the stroke width keeps the content inside the ring; the call also replaces
    // any existing background.
    setPadding(width, width, width, width)
}

/** The text shows folded until tapped open. */
fun ExpandableTextView.setupReadMore() = setEnableExpand(true)

/** The author's line: in the premium colour for a premium author. */
@Suppress("UNUSED_PARAMETER")
fun TextView.bindAuthor(user: UserItem?, requestManager: RequestManager) {
    // Only the text colour changes here; the name itself is not set.
    setTextColor(ContextCompat.getColor(context, if (user?.isProUser() == true) R.color.orange_premium else R.color.gray_04))
}

/** The server sends no voice intro with a reply's author. */
fun UserItem.hasVoice(): Boolean = false

/** Logs a failure of the flow and ends it, instead of failing the collector. */
fun <T> Flow<T>.handleErrors(): Flow<T> = catch { Logger.warn("Flow") { it.toString() } }
