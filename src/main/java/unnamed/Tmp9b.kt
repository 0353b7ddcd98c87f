package unnamed

// TEMPORARY, not committed: issue 9b writes these.
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable fun EmptyView(modifier: Modifier) { Text("Empty", modifier) }
@Composable fun ErrorView(modifier: Modifier, onRetry: () -> Unit) { Text("Error - retry", modifier.clickable(onClick = onRetry)) }
@Composable fun LoadingOverlay(modifier: Modifier, color: Color) { Box(modifier) { CircularProgressIndicator(color = color) } }
fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed { clickable(remember { MutableInteractionSource() }, null, onClick = onClick) }
@Composable fun pxToDp(px: Int): Dp = with(LocalDensity.current) { px.toDp() }
object SystemBars { fun statusBarHeight(): Int = 0 }
