/*
 * Draws the state's cover image as a 46 dp square with 8 dp rounded corners loaded with Coil's
 * AsyncImage, or an empty placeholder when no cover URL is set.
 */
package pdb.app.user.setting

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import unnamed.EmptyPlaceholder
import unnamed.SettingState

class CoverContent(
    private val state: SettingState,
) {
    @Composable
    fun BoxScope.drawCover() {
        // Only a null URL reaches the placeholder; an empty string still goes to AsyncImage.
        if (state.coverUrl != null) {
            AsyncImage(
                model = state.coverUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(46.dp)
                    .clip(shape = RoundedCornerShape(8.dp))
            )
        } else {
            EmptyPlaceholder()
        }
    }
}
