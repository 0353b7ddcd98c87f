package pdb.app.user.irl.editor.stickers

import androidx.annotation.Keep

/** A point of the story card, as fractions of its width and height. */
@Keep
data class Point(val x: Double, val y: Double)
