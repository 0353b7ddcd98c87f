/*
 * Wraps classic Android views (empty, error-retry, loading, state layout, search input, switch and
 * backdrop blur) as composables, alongside two pure Compose pieces: an empty-state column with an
 * optional button and a dot indicator drawn on a Canvas. Most wrappers build their view once
 * inside a key-less remember and return that same instance from the AndroidView factory, so
 * whatever is set at creation stays fixed. Setters called in the composable body (updateState,
 * setHint, setChecked, setColors) run again on every recomposition, which is how changing inputs
 * reach the view. CpLoadingView and BlurWithBox build their views inside the factory instead.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import kotlin.math.max
import pdb.app.base.R
import pdb.app.base.wigets.EmptyView
import pdb.app.base.wigets.ErrorRetryView
import pdb.app.base.wigets.LoadingView
import pdb.app.base.wigets.SearchInput
import pdb.app.base.wigets.StateLayout
import pdb.app.base.wigets.Switcher
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectView
import pdb.app.wording.R as WordingR

@Composable
fun CpEmptyView(
    modifier: Modifier = Modifier,
    text: String? = null,
    onCreated: ((EmptyView) -> Unit)? = null
) {
    val context = LocalContext.current
    // The remember has no keys, so text and onCreated are applied only on first composition; a
    // different text passed later is not set on the view.
    val view =
        remember {
            EmptyView(context).apply {
                text?.let { this.setText(it) }
                onCreated?.invoke(this)
            }
        }

    Box(modifier = modifier) {
        // The factory hands back the remembered instance rather than building a new view, so the
        // view that onCreated configured is the one displayed.
        AndroidView(
            factory = { view },
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
fun CpErrorView(
    modifier: Modifier = Modifier,
    onErrorClick: () -> Unit
) {
    val context = LocalContext.current
    val view = remember {
        ErrorRetryView(context).apply {
            // The listener calls the onErrorClick captured on first composition, because the view
            // is never rebuilt.
            this.retryButton.setOnClickListener { onErrorClick() }
        }
    }
    Box(modifier = modifier) {
        AndroidView(
            factory = { view },
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
fun CpLoadingView(modifier: Modifier = Modifier, color: Color, size: Int = 24) {
    Box(modifier = modifier) {
        AndroidView(
            factory = { context ->
                LoadingView(context).apply {
                    setColor(color.toArgb())
                    // size is taken as dp and converted with dpToPx using the factory's context.
                    // There is no update block, so later changes to color or size do not reach the
                    // view.
                    setSize(size.dpToPx(context))
                }
            },
            modifier = Modifier.align(Alignment.Center)
        )
    }
}

@Composable
fun CpStateView(
    modifier: Modifier = Modifier,
    state: ListState,
    onErrorClick: () -> Unit
) {
    val context = LocalContext.current
    val stateLayout = remember {
        StateLayout(context).apply {
            this.setOnErrorRetryClick { onErrorClick() }
        }
    }
    // This call sits outside remember and the factory, so each recomposition pushes the current
    // state into the same layout.
    stateLayout.updateState(state)
    Box(modifier = modifier) {
        AndroidView(
            factory = { stateLayout },
            modifier = Modifier
        )
    }
}

@Composable
fun EmptyActionView(
    modifier: Modifier = Modifier,
    title: String = stringResource(WordingR.string.common_empty_desc),
    color: Color? = null,
    actionText: String? = null,
    width: Dp = 140.dp,
    height: Dp = width,
    @DrawableRes imageRes: Int = R.drawable.img_common_empty,
    onAction: (() -> Unit)? = null
) {
    // height defaults to width, so the image is square unless a height is given; with the defaults
    // it is 140 by 140 dp.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Image(
            painter = painterResource(imageRes),
            contentDescription = "empty cat",
            modifier = Modifier.align(Alignment.CenterHorizontally).size(width, height),
            contentScale = ContentScale.Fit
        )
        Text(
            text = title,
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 32.dp, vertical = 8.dp),
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.4.sp,
                fontWeight = FontWeight(400),
                color = color ?: colorResource(R.color.gray_04),
                textAlign = TextAlign.Center,
                letterSpacing = 0.48.sp
            )
        )
        // The button appears only when actionText is non-null. If onAction is null, a click does
        // nothing.
        if (actionText != null) {
            Button(
                onClick = { onAction?.invoke() },
                modifier = Modifier.padding(start = 32.dp, top = 24.dp, end = 32.dp).align(Alignment.CenterHorizontally),
                colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.pbdgreen_04)),
                contentPadding = PaddingValues(horizontal = 32.dp, vertical = 10.dp)
            ) {
                Text(
                    text = actionText,
                    style = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = FontWeight(600),
                        color = colorResource(R.color.bg_02),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                )
            }
        }
    }
}

@Composable
fun Indicator(
    count: Int,
    selectedIndex: Int,
    dotSize: Int,
    dotSpacing: Int,
    selectedColor: Color,
    unselectedColor: Color
) {
    // 总宽度 = 点直径(2*size)*count + 间距*(count-1)
    val totalWidth = (dotSize * 2 * count + max(count - 1, 0) * dotSpacing).pxToDp()

    // dotSize is a radius in pixels. For count 3, dotSize 4 and dotSpacing 6, the width is 8*3 +
    // 6*2 = 36 px; max keeps the spacing term at zero when count is 0.
    Canvas(
        modifier = Modifier.width(totalWidth)
    ) {
        for (index in 0 until count) {
            val radius = dotSize.toFloat()
            // Each dot's centre is one pitch (spacing plus diameter) further along, offset by the
            // radius. With the values above, index 1 is centred at 14*1 + 4 = 18 px. If
            // selectedIndex is outside 0 until count, no dot gets selectedColor.
            drawCircle(
                color = if (index == selectedIndex) selectedColor else unselectedColor,
                radius = radius,
                center = Offset((dotSpacing + dotSize * 2) * index + radius, size.height / 2)
            )
        }
    }
}

@Composable
fun SearchInput(
    modifier: Modifier = Modifier,
    hint: String?,
    onConfirm: (String) -> Unit,
    onQueryChange: (String, Boolean) -> Unit,
    focus: Boolean = false,
) {
    val context = LocalContext.current
    // Both text listeners report the query, with the second argument false for every change and
    // true for the debounced one. The key listener passes its text to onConfirm.
    val input = remember {
        SearchInput(context).apply {
            setContinuousInputChangedListener { onQueryChange(it, false) }
            setDebouncedInputChangedListener { onQueryChange(it, true) }
            setupKeyListener { onConfirm(it) }
        }
    }
    // While focus stays true, showKeyboard is called again on every recomposition.
    if (focus) {
        KeyboardUtil.showKeyboard(input.editText)
    }
    // The hint is reapplied on each recomposition, so a changed hint reaches the remembered input.
    input.setHint(hint)
    AndroidView(
        factory = { input },
        modifier = modifier
    )
}

@Composable
fun Switcher(
    modifier: Modifier = Modifier,
    checked: Boolean,
    thumbColor: Color = colorResource(R.color.content_bg),
    trackColor: Color = colorResource(R.color.pbdgreen_04),
    borderColor: Color = colorResource(R.color.gray_05),
) {
    val context = LocalContext.current
    val switcher = remember {
        Switcher(context)
    }
    // The checked state is pushed from Compose on each recomposition; this wrapper exposes no
    // callback for user toggles.
    switcher.setChecked(checked)
    AndroidView(
        factory = { switcher },
        modifier = modifier
    )
    // Colors are reapplied on every recomposition after the view is attached, so new color
    // arguments take effect.
    switcher.setColors(
        thumbColor.toArgb(),
        trackColor.toArgb(),
        borderColor.toArgb()
    )
}

@Composable
fun BlurWithBox(
    modifier: Modifier = Modifier,
    clip: Shape,
    radius: Float,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier = modifier) {
        // The blur view fills the Box and is clipped to the given shape. Because the factory runs
        // once, the radius passed to setSampleSize and the overlay color are fixed at creation.
        AndroidView(
            factory = {
                BackdropVisualEffectView(it).apply {
                    setVisualEffect(FastBlurEffect())
                    setOverlayColor(android.graphics.Color.BLACK.withAlpha(0.3f))
                    setSampleSize(radius)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .clip(clip)
        )
        // content is composed after the blur view, so it is drawn on top of it.
        content()
    }

}
