/*
 * Resets the feed's scroll position and vertical offset, then queues an image load for the next
 * story.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.LifecycleOwner
import coil.ImageLoader
import coil.request.ImageRequest
import unnamed.StoryFeedBinder.StoryFeedState

internal suspend fun StoryScrollLoader(
    listState: LazyListState,
    feedState: StoryFeedState,
    offsetY: Animatable<Float, AnimationVector1D>,
    imageLoader: ImageLoader,
    context: Context,
    lifecycleOwner: LifecycleOwner
) {

    val itemIndex = if (feedState.isFullViewStyle) 1 else 0
    // Each animation suspends until it finishes, so the offset returns to 0 only after the scroll
    // has ended.
    listState.animateScrollToItem(itemIndex)
    offsetY.animateTo(0f)

    // Queue the image of the next story so it is ready when shown
    feedState.preloadStory?.let { story ->
        val request =
            ImageRequest.Builder(context).lifecycle(lifecycleOwner).data(StoryImages.imageModel(story)).build()
        // enqueue returns without waiting for the load, and the request is tied to the lifecycle
        // owner. Nothing is queued when preloadStory is null.
        imageLoader.enqueue(request)
    }

}
