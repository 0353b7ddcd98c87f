package unnamed

import android.content.Context
import android.graphics.Color
import pdb.app.user.R

/** A colour a story's text label can take, as "#RRGGBB". */
data class ColorLabel(val color: String) {
    val colorInt: Int get() = Color.parseColor(color)
}

/** The preset colours of the story editor's Style tab. */
object StyleColors {
    fun load(context: Context): List<ColorLabel> =
        context.resources.getStringArray(R.array.story_style_colors).map { ColorLabel(it) }
}
