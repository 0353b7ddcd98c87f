/*
 * Supplies the community screen's small building blocks: tab item types, a header bar with default
 * colours and shape, a coil image loader and a tab-indicator placement. HeaderBar takes whatever
 * colours and shape it is given, and HeaderBarDefaults supplies the usual ones. The indicator
 * modifier works from a TabPosition, which Compose's tab rows hand to their indicator.
 */
package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Surface
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import pdb.app.base.R

/** An item that the community's tabs list. */
interface TabItem

/** A board, which opens by its id. */
class BoardItem(val id: String) : TabItem

/**
 * Container is the bar's background; content becomes the colour the bar's children read as their
 * content colour.
 */
class HeaderBarColors(val container: Color, val content: Color)

object HeaderBarDefaults {
    /**
     * Composable because colorResource reads the colour from resources during composition.
     */
    @Composable
    fun colors() = HeaderBarColors(Color.Transparent, colorResource(R.color.gray_01))

    fun shape(): Shape = RectangleShape
}

/** A screen's top bar holding its content. */
@Composable
fun HeaderBar(modifier: Modifier, colors: HeaderBarColors, content: @Composable () -> Unit, shape: Shape) {
    // The caller's modifier comes first, so a size it sets bounds the full width; contentColor
    // reaches the content as its local content colour.
    Surface(modifier.fillMaxWidth(), shape = shape, color = colors.container, contentColor = colors.content) { content() }
}

/** An image loaded from its model (a URL) with coil, with a placeholder while it loads and on error. */
object AsyncImages {
    /**
     * The placeholder shows while the request runs, and errorPlaceholder takes its place if the
     * load fails.
     */
    @Composable
    fun load(
        model: Any?, contentDescription: String, modifier: Modifier, contentScale: ContentScale,
        placeholder: Painter, errorPlaceholder: Painter,
    ) = AsyncImage(
        model = model, contentDescription = contentDescription, modifier = modifier,
        placeholder = placeholder, error = errorPlaceholder, contentScale = contentScale,
    )
}

/**
 * Its modifier is a member extension, so it is reached through this object's scope. For example, a
 * tab at left 40dp and 100dp wide with an 8dp inset gives an indicator that starts at 48dp and is
 * 84dp wide. The inner offset(x = ...) is Compose's layout offset, not this function.
 */
object TabIndicatorModifiers {
    /** Places an indicator under the tab, inset by [inset] at both ends. */
    fun Modifier.offset(tab: TabPosition, inset: Dp): Modifier =
        fillMaxWidth().wrapContentSize(Alignment.BottomStart).offset(x = tab.left + inset).width(tab.width - inset * 2)
}
