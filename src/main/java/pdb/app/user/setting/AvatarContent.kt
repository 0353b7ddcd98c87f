/*
 * Draws the state's avatar as a 46 dp circle loaded with Coil's AsyncImage, or an empty
 * placeholder when no avatar URL is set.
 */
package pdb.app.user.setting

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import unnamed.EmptyPlaceholder
import unnamed.SettingState

class AvatarContent(
    private val state: SettingState,
) {
    @Composable
    fun BoxScope.drawAvatar() {
        // Only a null URL falls back to the placeholder; an empty or unloadable URL still goes to
        // AsyncImage.
        if (state.avatarUrl != null) {
            AsyncImage(
                model = state.avatarUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(46.dp)
                    .clip(CircleShape)
            )
        } else {
            EmptyPlaceholder()
        }
    }
}
