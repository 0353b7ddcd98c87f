package pdb.app.base.span

import android.text.style.ForegroundColorSpan

/** A mention of a user in a text, drawn in the mention colour. */
class MentionSpan(val userId: String?, color: Int) : ForegroundColorSpan(color)
