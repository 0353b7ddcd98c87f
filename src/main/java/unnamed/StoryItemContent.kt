/*
 * Composes one story card inside a lazy list from several stacked layers: the story content, two
 * shading layers, a segmented progress bar and a bottom overlay. They are stacked in that order,
 * so each later layer draws over the earlier ones. The binder supplies the content height and
 * indicator data as LiveData, renders the content and overlay, and holds the scroll lock flag. The
 * coroutine scope and list state are kept only so the overlay's callback can start an animated
 * scroll to index 1.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.graphics.Brush
import unnamed.StoryFeedBinder.StoryFeedState

internal class StoryItemContent(
    private val storyFeedBinder: StoryFeedBinder,
    private val feedState: StoryFeedState,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
) {

    @Composable
    fun LazyItemScope.drawItem() {
        // Before the height LiveData emits, its value is null and the height falls back to 0.
        val contentHeight = storyFeedBinder.getContentHeightState().observeAsState().value ?: 0

        // The card is 16dp shorter than the converted content height, so 600dp gives 584dp. Its
        // 24dp rounded clip also trims every layer drawn inside it.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(pxToDp(contentHeight) - 16.dp)
                .clip(RoundedCornerShape(24.dp))
        ) {

            StoryFeedBinder.renderStoryContentEntry(storyFeedBinder, feedState) {
                // Lock scrolling only once and announce it
                if (!storyFeedBinder.scrollLocked) {
                    // The flag lives on the binder, so after the first callback later callbacks
                    // post nothing more.
                    storyFeedBinder.scrollLocked = true
                    FeedEventBus.post(ScrollLockedEvent)
                }
            }
            // 顶部渐变遮罩
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(84.dp)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(Color(0x4D000000), Color.Transparent),
                            start = Offset.Zero,
                            end = Offset(0f, Float.POSITIVE_INFINITY),
                            tileMode = TileMode.Clamp
                        )
                    )
            )

            // 底部渐变遮罩
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.2f),
                                Color.Black.copy(alpha = 0.7f)
                            ),
                            start = Offset.Zero,
                            end = Offset(0f, Float.POSITIVE_INFINITY),
                            tileMode = TileMode.Clamp
                        )
                    )
            )

            // A padded area at the top of the card that holds the progress bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 24.dp, top = 11.dp, end = 24.dp),
                contentAlignment = Alignment.TopStart
            ) {

                // Nothing is drawn here until the indicator LiveData has a value.
                storyFeedBinder.getIndicatorState().observeAsState().value?.let {
                    StoryProgressIndicator(
                        progress = it.progress,
                        segmentCount = it.itemCount,
                        color = Color.White.copy(alpha = 0.5f),
                        backgroundColor = Color.White.copy(alpha = 0.2f)
                    )
                }

            }

            StoryFeedBinder.renderOverlayBasicEntry(
                storyFeedBinder,
                Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxSize(),
                feedState
            ) {
                // The callback is not a suspending function, so the scroll runs as a new coroutine
                // in the given scope.
                coroutineScope.launch {
                    ScrollToFirstItem(listState)
                }
            }

        }
    }


    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // drawItem is an extension on LazyItemScope, so with supplies the item scope as its
        // receiver.
        with(itemScope) {
            drawItem()
        }
    }
}
