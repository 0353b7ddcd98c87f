/*
 * Compose pieces for a tappable banner: IncognitoBannerState holds its two strings, and
 * IncognitoBanner.Content stacks them, the title in the caller's colour and the action in a fixed
 * colour resource. AnimatedVisibilityContent lets animated content be passed as an object that
 * receives the scope.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Content of an AnimatedVisibility, as an object. */
interface AnimatedVisibilityContent {
    @Composable
    fun invoke(scope: AnimatedVisibilityScope)
}

/** What the "go incognito" banner says. */
class IncognitoBannerState(val title: String, val action: String)

/** The "go incognito" banner: its title and action; a tap anywhere runs [onClick]. */
object IncognitoBanner {
    @Composable
    fun Content(modifier: Modifier, state: IncognitoBannerState, textColor: Color, onClick: () -> Unit) {
        // Clickable comes before padding, so the padded edges are tappable too; the caller's
        // modifier wraps both.
        Column(modifier.clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 12.dp)) {
            Text(state.title, color = textColor, fontSize = 14.sp)
            Text(state.action, color = colorResource(pdb.app.base.R.color.pbdgreen_04), fontSize = 14.sp)
        }
    }
}
