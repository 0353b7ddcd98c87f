/*
 * Holds the subconscious screen's fixed visual pieces as composable lambda values in one object,
 * so call sites pass the same lambda instances as slot content instead of building new ones. Most
 * are styled text labels with a RowScope receiver, meant for Row-based slots such as button
 * content. The rest fill an AnimatedContentScope slot keyed by a page or question card, a
 * lazy-list slot and a plain slot. No mutable state is shared: every value reads only resources
 * and the LocalAppColors composition local at the point where it is invoked, so no call order is
 * needed.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.wording.R.string

/**
 * Shared composable lambdas of the subconscious screen.
 */
object ComposableSingletons {

    /** Background behind the animated page: an image, or a dark fill while loading. */
    val pageBackground: @Composable AnimatedContentScope.(SubconsciousPage) -> Unit = { page ->
        if (page != SubconsciousPage.Loading) {
            // Every page other than Loading gets the image; ContentScale.Crop keeps its aspect
            // ratio and scales it to cover the whole area, clipping any overflow.
            Image(
                painter = painterResource(R.drawable.bg_img_subconscious),
                contentDescription = "",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // While loading, a solid fixed colour fills the same area in place of the image.
            Box(Modifier.fillMaxSize().background(Color(0xFF141416)))
        }
    }

    /**
     * The MBTI, bio and education labels share one text style and differ only in their string, so
     * a style change must be made in all three.
     */
    val addMbtiLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.subconscious_add_mbti),
            style = TextStyle(
                color = colorResource(R.color.content_bg),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    val addBioLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.subconscious_add_bio),
            style = TextStyle(
                color = colorResource(R.color.content_bg),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    val addEduLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.subconscious_add_edu),
            style = TextStyle(
                color = colorResource(R.color.content_bg),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * Same type metrics as the add labels, but coloured with the gray_04 resource.
     */
    val laterLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.later),
            style = TextStyle(
                color = colorResource(R.color.gray_04),
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /** Shows the given message, or the loading text when there is none. */
    val loadingMessage: @Composable (String?) -> Unit = { message ->
        Text(
            message ?: stringResource(string.loading),
            Modifier.fillMaxWidth(),
            style = TextStyle(
                color = LocalAppColors.current.secondaryText,
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.36.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * The colour comes from LocalAppColors, so it follows whichever provider encloses the call
     * site rather than a fixed resource.
     */
    val notifyMeLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.subconscious_notify_me_action),
            style = TextStyle(
                color = LocalAppColors.current.accent,
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * uppercase() runs on the looked-up string, so translations are shown in capitals; Kotlin's
     * uppercase() is locale-invariant.
     */
    val dismissLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.common_dismiss).uppercase(),
            style = TextStyle(
                color = LocalAppColors.current.primaryText,
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * The LazyItemScope receiver makes this a lazy list item: it draws nothing and only adds 164
     * dp of blank height.
     */
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(164.dp))
    }

    /**
     * Same style and upper-casing as the dismiss label, with the close string.
     */
    val closeLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(string.common_close).uppercase(),
            style = TextStyle(
                color = LocalAppColors.current.primaryText,
                fontSize = 12.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 16.8.sp
            )
        )
    }

    /**
     * Having no receiver, it fits any composable slot; it uses larger 14 sp text with a 20 sp line
     * height and 10 dp of vertical padding.
     */
    val askAnythingHint: @Composable () -> Unit = {
        Text(
            stringResource(string.subconscious_ask_anything),
            Modifier.padding(vertical = 10.dp),
            style = TextStyle(
                color = LocalAppColors.current.primaryText,
                fontSize = 14.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.42.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )
        )
    }

    /**
     * requiredSizeIn caps the card's width at 96 dp even when the parent offers more or less, and
     * the 8 dp rounded border is drawn around that capped size.
     */
    val questionCardContent: @Composable AnimatedContentScope.(QuestionCard) -> Unit = { card ->
        QuestionCardItem(
            Modifier
                .requiredSizeIn(maxWidth = 96.dp)
                .border(1.dp, Color(0xB2DCE2FF), RoundedCornerShape(8.dp)),
            card
        )
    }
}
