/*
 * Shows the state's audio in an embedded PostAudioView with 10 dp padding on every side, or an
 * empty placeholder when there is no audio. The platform view is built once per composition, and
 * its source and duration are reapplied on every recomposition.
 */
package pdb.app.user.setting

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.wigets.post.PostAudioView
import unnamed.DensityUtil
import unnamed.EmptyPlaceholder
import unnamed.SettingState

class AudioPlayerContent(
    private val state: SettingState,
) {
    @Composable
    fun BoxScope.drawAudio() {
        val audio = state.audio
        if (audio != null) {
            val context = LocalContext.current
            // remember keeps one PostAudioView, so the AndroidView factory always returns that
            // same instance and the setters below act on the view that is on screen.
            val audioView = remember {
                PostAudioView(context).also {
                    val padding = DensityUtil.dp(10)
                    it.setPadding(
                        padding,
                        padding,
                        padding,
                        padding
                    )
                }
            }
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                AndroidView(
                    factory = {
                        audioView
                    },
                )
                // These setters run in the Box content rather than in an AndroidView update block,
                // so they run on each recomposition of this scope; a null url passes a null Uri.
                audioView.setUri(audio.url?.let(Uri::parse))
                audioView.setDuration(audio.duration)
            }
        } else {
            EmptyPlaceholder()
        }
    }
}
