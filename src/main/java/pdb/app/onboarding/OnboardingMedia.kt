/*
 * Compose-side media helpers for onboarding. One fills coil's caches ahead of time for a list of
 * images. The other shows a muted, looping VideoView background. Its playback follows the host
 * lifecycle: it starts on resume and pauses on pause. It is stopped when the composable leaves
 * composition, through the DisposableEffect that owns the observer.
 */
package pdb.app.onboarding

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.widget.VideoView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import coil.ImageLoader
import coil.request.ImageRequest

/** Starts loading the images into the cache while the owner is alive. */
fun ImageLoader.preload(context: Context, owner: LifecycleOwner, images: List<Any?>) {
    // Null entries are dropped first. Each request is bound to owner's lifecycle, and its result
    // is not kept, so it only serves to fill the caches.
    images.filterNotNull().forEach { enqueue(ImageRequest.Builder(context).data(it).lifecycle(owner).build()) }
}

/** A muted looping video behind the screen, paused while the lifecycle is not resumed. */
@Composable
fun VideoBackground(modifier: Modifier, video: String, lifecycle: Lifecycle) {
    // Assigned inside factory, which runs once per view; the effect below uses it to resume, pause
    // and stop that same view.
    var player: VideoView? = null
    AndroidView(
        factory = { context ->
            VideoView(context).apply {
                player = this
                // Registered before setVideoURI, so preparation started by that call finds the
                // listener already in place.
                setOnPreparedListener { mp: MediaPlayer ->
                    mp.isLooping = true
                    // Zero volume on both channels keeps the video silent.
                    mp.setVolume(0f, 0f)
                    start()
                }
                setVideoURI(Uri.parse(video))
            }
        },
        modifier = modifier,
    )
    // Keyed on lifecycle: a different lifecycle swaps the observer, and disposal both unregisters
    // it and stops playback.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> player?.start()
                Lifecycle.Event.ON_PAUSE -> player?.pause()
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            player?.stopPlayback()
        }
    }
}
