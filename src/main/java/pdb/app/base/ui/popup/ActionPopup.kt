/*
 * Describes popup menu items and draws them in Compose. Each Item carries its id, text, icon and
 * colours, and ActionPopupMenu turns the list into rows on a rounded card in the theme's
 * background colour. It passes the tapped Item back to the caller.
 */
package pdb.app.base.ui.popup

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import unnamed.LocalAppColors
import unnamed.pxToDp

/** A popup menu's items. */
object ActionPopup {
    /** One item: an icon tinted [iconTint] with its text; [padding] (px) insets the icon; [textColor] 0 is the theme's. */
    data class Item(
        val id: Int,
        val text: String,
        @DrawableRes val icon: Int,
        val iconTint: Int,
        val padding: Int = 0,
        val textColor: Int = 0,
    )
}

/** The items in a column on a card; a tap hands on the item. */
@Composable
fun ActionPopupMenu(items: List<ActionPopup.Item>, onItemClick: (ActionPopup.Item) -> Unit) {
    // The background is drawn in a 12 dp rounded shape, and the vertical padding applied after it
    // sits inside the card.
    Column(Modifier.background(LocalAppColors.current.background(), RoundedCornerShape(12.dp)).padding(vertical = 4.dp)) {
        // Rows follow the list's order, and an empty list gives just the padded card. In each row,
        // clickable comes before padding, so the padded area is tappable too.
        items.forEach { item ->
            Row(
                Modifier.clickable { onItemClick(item) }.padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // size comes before padding, so the image keeps a 24 dp box and item.padding,
                // passed through pxToDp, shrinks the icon inside that box. contentDescription null
                // marks the image as decorative.
                Image(
                    painter = painterResource(item.icon),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp).padding(item.padding.pxToDp()),
                    colorFilter = ColorFilter.tint(Color(item.iconTint)),
                )
                // The 8 dp start padding spaces the text away from the icon.
                Text(
                    text = item.text,
                    modifier = Modifier.padding(start = 8.dp),
                    color = if (item.textColor != 0) Color(item.textColor) else LocalAppColors.current.primaryText,
                    fontSize = 14.sp,
                )
            }
        }
    }
}
