/*
 * Draws the Discover onboarding guide: a tappable layer over the page that frames the target's
 * bounds and writes the target's title under the frame. DiscoverGuide carries the bounds in pixels
 * together with the target. The overlay converts the size to dp for layout but places the frame
 * and the text by pixel offsets. The caller holds the guide's state and decides what a click does;
 * the overlay only reports the click.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.search.discover.DiscoverEntry
import pdb.app.search.discover.DiscoverProfile

/** What a Discover guide points at: an entry under the search bar or a profile. */
interface GuideTarget

/**
 * Its entry's title is the label the overlay writes under the frame.
 */
class EntryGuideTarget(val entry: DiscoverEntry) : GuideTarget

/** Named by the guide's click in HomeDiscoverFragment; none of Discover's guides points at a profile. */
class ProfileGuideTarget(val profile: DiscoverProfile) : GuideTarget

/** A highlight of the onboarding guide: the target's bounds (in the page's pixels) and its key. */
data class DiscoverGuide(
    val offset: Offset = Offset.Zero,
    val size: IntSize = IntSize.Zero,
    val target: GuideTarget? = null,
    val key: String = "",
)

/** The colours of the home header's mode switch. */
data class HeaderIconStyle(val inAppColor: Color, val outBoxColor: Color, val favoriteColor: Color)

/**
 * The guide over the page: the modifier's layer with the target framed and named; a tap anywhere
 * is the guide's click. A guide with no target shows nothing.
 */
@Composable
fun DiscoverGuideOverlay(modifier: Modifier, guide: DiscoverGuide, onClick: () -> Unit) {
    /**
     * Returns before composing anything, so a guide with no target neither draws nor catches taps.
     */
    val target = guide.target ?: return
    /**
     * Used to turn the pixel size into dp for the size modifier.
     */
    val density = LocalDensity.current
    /**
     * Any target other than an entry gets an empty label; its frame is still drawn.
     */
    val label = when (target) {
        is EntryGuideTarget -> target.entry.title
        else -> ""
    }
    /**
     * A null indication means no ripple on the tap, and the remembered interaction source survives
     * recomposition.
     */
    Box(modifier.clickable(remember { MutableInteractionSource() }, null, onClick = onClick)) {
        // The lambda form of offset is read at placement. Float coordinates are truncated, so
        // 120.7px becomes 120px. At density 3, a width of 300px becomes 100dp.
        Box(
            Modifier
                .offset { IntOffset(guide.offset.x.toInt(), guide.offset.y.toInt()) }
                .size(with(density) { guide.size.width.toDp() }, with(density) { guide.size.height.toDp() })
                .border(2.dp, Color.White, RoundedCornerShape(12.dp))
        )
        // Placed at the frame's bottom edge, then padded by 12dp: a frame at y 400px that is 150px
        // tall puts the text at 550px before the padding.
        Text(
            label,
            Modifier
                .offset { IntOffset(guide.offset.x.toInt(), guide.offset.y.toInt() + guide.size.height) }
                .padding(top = 12.dp),
            color = Color.White,
            fontSize = 16.sp,
        )
    }
}
