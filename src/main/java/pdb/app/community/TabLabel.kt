/*
 * Renders one tab title, styled by selection: selected tabs use gray_01 and SemiBold, and others
 * use gray_04 and Normal.
 */
package pdb.app.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import pdb.app.base.R

class TabLabel(
    val label: String?,
    val selected: Boolean,
) {
    @Composable
    fun renderTabLabel() {
        Text(
            text = label!!,
            color = if (selected) {
                colorResource(R.color.gray_01)
            } else {
                colorResource(R.color.gray_04)
            },
            fontSize = 14.sp,
            fontWeight = if (selected) {
                FontWeight.SemiBold
            } else {
                FontWeight.Normal
            },
            letterSpacing = 0.42.sp,
            lineHeight = 19.6.sp,
        )
    }
}
