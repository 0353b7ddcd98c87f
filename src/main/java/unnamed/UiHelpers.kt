/*
 * Shared conversions and UI helpers: dp and px sizes through DensityUtil or the system display
 * metrics, locale-aware capitalizing, click modifiers without feedback, colour alpha,
 * count-dependent strings, and brace-marked text drawn as coloured AnnotatedStrings. Both
 * highlight functions go through one private builder that walks the regex matches left to right.
 * The status-bar helpers read the platform dimension and pass the icon choice to ImmersionHelper.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.graphics.ColorUtils
import java.util.Locale
import kotlin.math.roundToInt

fun dpToPx(dp: Int): Int = DensityUtil.dp(dp)

fun dpToPx(dp: Int, context: Context?): Int = DensityUtil.dpToPx(dp, context)

/**
 * The JvmName keeps this extension from clashing with the top-level dpToPx(Int), which compiles to
 * the same JVM signature. The same holds for the Context overload and for pxToDp below.
 */
@JvmName("intDpToPx")
fun Int.dpToPx(): Int = DensityUtil.dp(this)

@JvmName("intDpToPx")
fun Int.dpToPx(context: Context?): Int = DensityUtil.dpToPx(this, context)

fun pxToDp(px: Int): Dp = (px / Resources.getSystem().displayMetrics.density).dp

@JvmName("intPxToDp")
fun Int.pxToDp(): Dp = pxToDp(this)

fun screenWidthPx(): Int = Resources.getSystem().displayMetrics.widthPixels

fun currentLocale(): Locale = Locale.getDefault()

fun String.capitalizeFirst(locale: Locale): String = replaceFirstChar { it.titlecase(locale) }

/** A click without ripple or press feedback. */
fun Modifier.simpleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)

fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = simpleClickable(onClick)

fun Int.toComposeColor(): Color = Color(this)

/** The ARGB colour with its alpha set to [alpha] (0..1). */
fun Int.withAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).roundToInt())

@Composable
fun dimension(@DimenRes id: Int): Dp = dimensionResource(id)

/** The count formatted with the singular string for 1, else with the plural one. */
fun quantityText(count: Long, @StringRes singular: Int, @StringRes plural: Int): String =
    AppContext.get().getString(if (count == 1L) singular else plural, count.toString())

/** Each "{name}" in the template replaced by args[name], in [color]. */
fun highlightArgs(template: String, color: Color, args: Map<String, String>): AnnotatedString =
    highlight(template, color) { args[it] ?: "{$it}" }

/** Each part of the text marked as "{part}" shown in [color], without the braces. */
fun highlightText(text: String, color: Color): AnnotatedString = highlight(text, color) { it }

private fun highlight(text: String, color: Color, value: (String) -> String): AnnotatedString =
    buildAnnotatedString {
        var start = 0
        // The pattern matches a brace pair with no braces inside. So "{a{b}}" yields only "{b}",
        // and an empty "{}" yields an empty key.
        for (match in Regex("\\{([^{}]*)\\}").findAll(text)) {
            append(text.substring(start, match.range.first))
            withStyle(SpanStyle(color = color)) { append(value(match.groupValues[1])) }
            // Moving start past the closing brace keeps the braces out of the output. For "Hi
            // {name}!" the pieces are "Hi ", the coloured value, and then "!", which is appended
            // after the loop.
            start = match.range.last + 1
        }
        append(text.substring(start))
    }

/** System bar sizes. */
object SystemBars {
    fun statusBarHeight(): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Status bar icons for the theme: light icons at night, dark ones by day. */
    fun applyTheme(activity: Activity, isNight: Boolean) {
        ImmersionHelper.setLightStatusBar(activity, !isNight)
    }
}
