/*
 * Keeps a string-array resource id and loads the labels from the given context's resources on
 * every call, so they follow that context's language.
 */
package pdb.app.repo.community

import android.content.Context
import androidx.annotation.ArrayRes
import pdb.app.community.R

/** The labels of the parts of a user's in-real-life info (work, school, city), in the order the server gives them. */
object IRLUserMoreInfoParts {
    val parts = Labels(R.array.irl_user_more_info_parts)

    class Labels(@ArrayRes private val id: Int) {
        fun load(context: Context): Array<String> = context.resources.getStringArray(id)
    }
}
