package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import pdb.app.user.R

class StoryFeedBinder {
    @OptIn(ExperimentalFoundationApi::class)
    class StoryContentFactory(
        private val pagerState: StoryFeedState,
        private val clickPagerState: ClickPagerState?,
        private val storyFeedBinder: StoryFeedBinder,
        private val onClickSwitchPagerConsumed: (() -> Unit)?,
        private val onPainterSuccess: () -> Unit
    ) : @Composable (List<StoryItem>) -> Unit {
        @Composable
        override fun invoke(list: List<StoryItem>) {
            val coroutineScope = rememberCoroutineScope()
            val pState = rememberPagerState(
                initialPage = pagerState.currentItem,
                pageCount = { list.size }
            )
            clickPagerState?.let { clickPagerState ->
                LaunchedEffect(clickPagerState) {
                    storyFeedBinder.advancePageEntry(
                        isRight = clickPagerState.isRight,
                        pagerState = pState,
                        scope = coroutineScope,
                        pagerVoucher = pagerState.id
                    )
                    onClickSwitchPagerConsumed?.invoke()
                }
            }
            // This fires for every page change, whether it came from a tap, clickPagerState or the
            // sync effect below.
            LaunchedEffect(pState.currentPage) {
                storyFeedBinder.setCurrentIndexEntry(index = pState.currentPage)
            }
            // Swiping is disabled, so pages change only through taps, clickPagerState or the sync
            // effect. One page on each side stays composed so its image loads ahead of time.
            HorizontalPager(
                state = pState,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(onTap = { offset: Offset ->
                            // A tap right of the screen's center (less a 24dp margin) counts as a right tap
                            when (offset.x > (DisplayUtil.screenWidth() - DensityUtil.dpToPx(24)) / 2) {
                                true -> {
                                    storyFeedBinder.advancePageEntry(
                                        isRight = true,
                                        scope = coroutineScope,
                                        pagerState = pState,
                                        pagerVoucher = pagerState.id,
                                    )
                                }

                                false -> {
                                    storyFeedBinder.advancePageEntry(
                                        isRight = false,
                                        scope = coroutineScope,
                                        pagerState = pState,
                                        pagerVoucher = pagerState.id,
                                    )
                                }
                            }
                        })
                    },
                beyondViewportPageCount = 1,
                userScrollEnabled = false
            ) { pageIndex ->
                Box(modifier = Modifier.fillMaxSize()) {
                    val imageData = list.getOrNull(pageIndex)?.run { StoryImages.imageModel(this) }
                    // The state is remembered per page and starts as Empty, so no loading icon
                    // shows before the first state callback.
                    var painterState by remember {
                        mutableStateOf<AsyncImagePainter.State>(
                            AsyncImagePainter.State.Empty
                        )
                    }
                    AppAsyncImage(
                        model = imageData,
                        contentDescription = "",
                        placeholder = ColorPainter(ThemeLocals.colors.current.placeholderColor),
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                        onState = {
                            painterState = it
                            when (it) {
                                is AsyncImagePainter.State.Success -> onPainterSuccess.invoke()
                                else -> Unit
                            }
                        }
                    )

                    // The loading icon shows over the placeholder while loading and stays there
                    // after an error. Empty and Success add nothing.
                    when (painterState) {
                        is AsyncImagePainter.State.Loading,
                        is AsyncImagePainter.State.Error -> {
                            Image(
                                painter = painterResource(id = R.drawable.ic_loading_story),
                                contentDescription = "",
                                modifier = Modifier.align(Alignment.Center),
                            )
                        }

                        else -> {

                        }
                    }
                }
            }
            // initialPage only applies on first composition, so later changes to currentItem or id
            // are pushed into the pager here.
            LaunchedEffect(pagerState.currentItem, pagerState.id) {
                pState.scrollToPage(pagerState.currentItem)
            }
        }
    }

    class PrimaryColorsLoader(
        private val pagerState: StoryFeedState,
        private val context: Context,
        private val onPrimaryColorsReady: (StoryGradientColors) -> Unit
    ) {
        suspend operator fun invoke(scope: CoroutineScope) {
            // Only the first page drives the gradient. With no pages the callback is never called.
            val singleFeed = pagerState.pages.firstOrNull()
            if (singleFeed != null) {
                val imageLoader = rl1.a(context)
                withContext(ny2.b()) {
                    // A small 200x355 decode is enough for picking a dominant color.
                    val request = ImageRequest.Builder(context)
                        .a(false)
                        .size(200, 355)
                        .data(StoryImages.imageModel(singleFeed))
                        .build()
                    // A failed load or a drawable that is not a BitmapDrawable yields null, and
                    // the color then falls back to black.
                    val result = (imageLoader.execute(request).drawable as? BitmapDrawable)?.bitmap

                    AppLogger.d(
                        tag = LogTag.DEFAULT,
                        message = {
                            "Parse feed bitmap done ${result != null}"
                        }
                    )

                    // Three dark shades derived from the bitmap's primary color
                    val primaryColor = result?.let { BitmapColors.dominantColor(it) } ?: Color.BLACK
                    val hsv = FloatArray(3)
                    Color.colorToHSV(primaryColor, hsv)
                    // Saturation and value are fixed, so any image gives the same three darkness
                    // levels. For example, v = 0.05 puts the brightest channel near 13 of 255. A
                    // black fallback has hue 0, so it gives dark reds rather than greys.
                    hsv[1] = 0.46f
                    hsv[2] = 0.05f

                    val bottomColor = ColorAlpha.toComposeColor(Color.HSVToColor(hsv))
                    // hsv is changed in place, so bottomColor must be built before these two apply
                    // blocks. Reordering the three would swap their shades. Only the hue of the
                    // primary color carries through.
                    val topColor = ColorAlpha.toComposeColor(Color.HSVToColor(hsv.apply {
                        this[1] = 0.80f
                        this[2] = 0.16f
                    }))
                    val midColor = ColorAlpha.toComposeColor(Color.HSVToColor(hsv.apply {
                        this[1] = 0.26f
                        this[2] = 0.25f
                    }))

                    // The constructor takes bottom, top, then mid.
                    StoryGradientColors(
                        bottomColor,
                        topColor,
                        midColor
                    )
                }.also { gradientColors ->
                    onPrimaryColorsReady.invoke(gradientColors)
                }
            }
        }
    }
}
