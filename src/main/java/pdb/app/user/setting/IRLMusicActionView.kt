package pdb.app.user.setting

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import pdb.app.user.R

/** The IRL profile's music row: the track, or "not added" in the hint colour when there is none. */
class IRLMusicActionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setup(text: String, hasTrack: Boolean) {
        this.text = "♪  $text"
        setTextColor(context.getColor(if (hasTrack) R.color.music_action_on else R.color.music_action_off))
    }
}
