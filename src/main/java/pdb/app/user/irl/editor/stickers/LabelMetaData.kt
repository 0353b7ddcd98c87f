/*
 * Groups a list of LabelMeta entries into one object; @Keep stops shrinking tools from removing or
 * renaming it.
 */
package pdb.app.user.irl.editor.stickers

import androidx.annotation.Keep

@Keep
data class LabelMetaData(val labels: List<LabelMeta>)
