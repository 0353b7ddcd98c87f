/*
 * Draws a full-size backdrop behind story content, using the shared feed state for its colors and
 * flags. The caller picks the style with a boolean: either a flat fill of the content color, or a
 * bottom-weighted vertical gradient. The gradient's colors depend on the blur dark mode flag, and
 * its opacity follows the user info alpha. Calling the instance directly goes through the same
 * choice, so it reads like a composable function.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.res.colorResource
import pdb.app.base.R
import unnamed.StoryFeedBinder.StoryFeedState

internal class StoryGradientOverlay(private val feedState: StoryFeedState) {

    @Composable
    fun drawGradient(isVertical: Boolean) {
        // True draws the flat fill; false draws the gradient.
        if (isVertical) {
            BoxGradient()
        } else {
            HalfGradient()
        }
    }


    @Composable
    fun BoxGradient() {
        // A solid fill that covers the whole parent, with no gradient at all.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(feedState.primaryColors.contentColor)
        )
    }

    @Composable
    fun HalfGradient() {

        Box(
            modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart
        ) {

            // The whole gradient is faded by userInfoAlpha, so at 0 the overlay disappears and at
            // 1 it shows fully.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .alpha(feedState.userInfoAlpha)
                    .fillMaxHeight()
                    .background(
                        brush = if (feedState.isBlurDarkMode) {
                            // An infinite endY stretches the stops over the box height. For a
                            // 1000px box it stays clear down to 600px, reaches 30% content color
                            // at 750px and is solid content color at the bottom.
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.6f to Color.Transparent,
                                0.75f to feedState.primaryColors.contentColor.copy(alpha = 0.3f),
                                1f to feedState.primaryColors.contentColor,  // 1.0 使用contentColor
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY,
                                tileMode = TileMode.Clamp

                            )
                        } else {
                            // Without blur dark mode the ramp goes from clear at the top, through
                            // 20% black at 70% height, to the bg_01 resource color at the bottom.
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                0.7f to Color.Black.copy(alpha = 0.2f),
                                1f to colorResource(id = R.color.bg_01),
                                startY = 0f,
                                endY = Float.POSITIVE_INFINITY,
                                tileMode = TileMode.Clamp
                            )
                        }
                    )
            )
        }
    }

    /**
     * Lets callers write overlay(isVertical) inside a composition.
     */
    @Composable
    operator fun invoke(isVertical: Boolean) {
        drawGradient(isVertical)
    }
}
