/*
 * Three small text views for a comment's header. The first shows a name, coloured by the user's
 * badges. The second shows a dot-joined line of labels and hides when there are none. The third
 * shows the vote counts, coloured by the user's own vote. Each setter sets the text and the colour
 * or visibility together, so a later call fully replaces the earlier one.
 */
package pdb.app.profilebase.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import pdb.app.base.R
import pdb.app.repo.user.UserItem
import pdb.app.wording.R as WordingR

/** A user's name, in the premium colour for a premium user. */
class UsernameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setUsername(name: String, badges: List<UserItem.Badge>?) {
        text = name
        // Null badges count as none; one badge of type proUser among any others is enough for the
        // premium colour.
        val premium = badges.orEmpty().any { it.type == "proUser" }
        setTextColor(ContextCompat.getColor(context, if (premium) R.color.orange_premium else R.color.gray_02))
    }
}

/** The types a reply votes for, as one line; gone when there are none. */
class VoteLabelsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setLabels(labels: List<String>) {
        // For ["INTJ", "5w4"] the line reads "INTJ · 5w4"; an empty list gives empty text and
        // hides the view.
        text = labels.joinToString(" · ")
        isVisible = labels.isNotEmpty()
    }
}

/** The up and down votes; the user's own vote ([state] 1 up, -1 down) in the accent colour. */
class VotesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    fun setVotes(up: Int, down: Int, state: Int) {
        // Up and down fill the string resource's two placeholders in that order.
        text = context.getString(WordingR.string.votes_x_up_x_down, up, down)
        // Any state other than 1 or -1, such as 0 for no vote, gets the neutral gray.
        setTextColor(ContextCompat.getColor(context, when (state) {
            1 -> R.color.pbdgreen_04
            -1 -> R.color.vote_down
            else -> R.color.gray_03
        }))
    }
}
