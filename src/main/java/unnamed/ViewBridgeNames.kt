/*
 * Gives the loading, error, empty, state and pager-indicator composables several public names and
 * adds the offer badge. Each name only forwards its arguments to one Cp* composable or to
 * Indicator. Callers can use any spelling, since every name for a view draws through the same
 * target.
 */
package unnamed

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The other names that the app's files call for the parts of ViewBridge.kt.

object ViewBridge {
    /**
     * Only this entry passes a size, defaulting to 24 dp. The other loading names leave the size
     * to CpLoadingView.
     */
    @Composable
    fun loadingView(modifier: Modifier = Modifier, color: Color, sizeDp: Int = 24) = CpLoadingView(modifier, color, sizeDp)
}

@Composable
fun LoadingOverlay(modifier: Modifier = Modifier, color: Color) = CpLoadingView(modifier, color)

@Composable
fun LoadingIndicator(modifier: Modifier = Modifier, color: Color) = CpLoadingView(modifier, color)

@Composable
fun loadingView(modifier: Modifier = Modifier, color: Color) = CpLoadingView(modifier, color)

@Composable
fun ErrorView(modifier: Modifier = Modifier, onErrorClick: () -> Unit) = CpErrorView(modifier, onErrorClick)

@Composable
fun errorView(modifier: Modifier = Modifier, onClick: () -> Unit) = CpErrorView(modifier, onClick)

@Composable
fun EmptyView(modifier: Modifier = Modifier) = CpEmptyView(modifier)

@Composable
fun emptyView(modifier: Modifier = Modifier) = CpEmptyView(modifier)

@Composable
fun LoadStateView(modifier: Modifier = Modifier, state: ListState, onRetry: () -> Unit) = CpStateView(modifier, state, onRetry)

@Composable
fun PagerIndicator(count: Int, selectedIndex: Int, dotSize: Int, dotSpacing: Int, selectedColor: Color, unselectedColor: Color) =
    Indicator(count, selectedIndex, dotSize, dotSpacing, selectedColor, unselectedColor)

/** The offer tag: its text in a rounded outline of [color]. */
@Composable
fun OfferBadge(modifier: Modifier = Modifier, text: String?, color: Color) {
    // Null or empty text draws nothing, so callers can pass an optional label straight in.
    if (text.isNullOrEmpty()) return
    // The border is applied before the padding, so the outline sits outside the 10 by 4 dp inset.
    // A weight of 600 renders semi-bold.
    Text(
        text,
        modifier = modifier
            .border(1.dp, color, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        style = TextStyle(color = color, fontSize = 12.sp, fontWeight = FontWeight(600))
    )
}
