/*
 * Describes one option of a sort or filter bar, or a group whose options list its choices;
 * selectedIndex, 0 by default, marks the picked one.
 */
package pdb.app.base.common

import androidx.annotation.DrawableRes

/** One option of a sort or filter bar; a group holds its [options] and which one is picked. */
data class FilterItem(
    val text: String,
    private val id: Int,
    val options: List<FilterItem>? = null,
    @DrawableRes val icon: Int = 0,
    val type: Int = 0,
    val selectedIndex: Int = 0,
    val iconColorNormal: Int = 0,
    val iconColorPress: Int = 0,
) {
    /**
     * As this is a data class, equals, hashCode and copy still include the private id.
     */
    fun id(): Int = id
}
