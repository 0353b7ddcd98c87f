/*
 * A clickable span that routes a URL and then calls back, without restyling the text.
 */
package pdb.app.base.wigets

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import pdb.app.base.router.Router

/** A tap routes to [url] (when there is one), then runs [onClick]; the text keeps its look. */
class RouterURLSpan(private val url: String, private val onClick: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (url.isNotEmpty()) Router.tryRoute(url)
        onClick()
    }

    /**
     * Left empty so that ClickableSpan's default link colour and underline are not applied.
     */
    override fun updateDrawState(ds: TextPaint) {}
}
