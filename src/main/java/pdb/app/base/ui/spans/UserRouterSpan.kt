/*
 * A clickable span that styles a user name and routes to that user through Router when tapped.
 */
package pdb.app.base.ui.spans

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import pdb.app.base.router.Router

/** A user's name in [color] (bold for the app's AI user); a tap opens the user. */
class UserRouterSpan(private val userId: String, private val color: Int, private val isPbdGreen: Boolean) : ClickableSpan() {
    override fun onClick(widget: View) {
        Router.toUser(userId)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        // Turns off ClickableSpan's default underline; the default link colour is replaced by
        // color on the line above.
        ds.isUnderlineText = false
        if (isPbdGreen) ds.typeface = Typeface.DEFAULT_BOLD
    }
}
