/*
 * Composables that show placeholders for paged lists: a spinner, an error with a click action, an
 * empty view and an end-of-list note. LoadStateWidget is driven by a ListState passed in by the
 * caller and fades its content in and out. PagingStateIndicator reads the refresh state of
 * LazyPagingItems instead and wires the error click to the pager's retry. Both draw through the
 * same loadingView, errorView and emptyView helpers.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import pdb.app.base.R

/**
 * For EMPTY, custom content is chosen in this order: columnContent, then boxContent, then the
 * default emptyView. The color lambda is only called while LOADING is shown.
 */
@Composable
fun LoadStateWidget(
    modifier: Modifier = Modifier,
    state: ListState,
    values: PaddingValues = PaddingValues(),
    text:String? = null,
    boxContent: (@Composable BoxScope.() -> Unit)? = null,
    heightRes:Int? = null,
    color: @Composable () -> Color = { colorResource(id = R.color.gray_02) },
    onClick:(() -> Unit)? = null,
    columnContent:(@Composable ColumnScope.() -> Unit)? = null) {
    // LOADING, EMPTY and ERROR show the widget, and NO_MORE does when it has a text. Any other
    // state fades the content out.
    AnimatedVisibility(
        visible = state in listOf(ListState.LOADING, ListState.EMPTY,ListState.ERROR) || (state == ListState.NO_MORE && text != null),
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The minimum height is applied before the padding, so it includes the padding. Without
        // heightRes the fallback of 1.dp puts almost no floor on the height.
        Column(
            modifier = Modifier
                .defaultMinSize(
                    minHeight = heightRes?.run { dimension(this) } ?: 1.dp)
                .padding(values),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // With a minimum height, the spacers keep the state content vertically centered
            heightRes?.also {
                // Without heightRes no spacers are added, and Arrangement.Top keeps the content at
                // the top.
                Spacer(modifier = Modifier.weight(1f))
            }
            when (state) {
                ListState.LOADING -> {
                    // color() is invoked here during composition, so it may read composition
                    // locals such as resources.
                    loadingView(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 0.dp, vertical = 16.dp),
                        color = color()
                    )
                }

                ListState.ERROR -> {
                    // The wrapping lambda always gives errorView a callback; when onClick is null,
                    // a click does nothing.
                    errorView(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        onClick = {
                            onClick?.invoke()
                        }
                    )
                }

                ListState.EMPTY -> {
                    // invoke returns Unit, which is never null, so the Box fallback runs only when
                    // columnContent itself is null.
                    columnContent?.invoke(this) ?:Box(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        contentAlignment = Alignment.TopStart
                    ) {
                        if (boxContent != null) {
                            boxContent()
                        } else {
                            emptyView(modifier = Modifier.align(Alignment.Center))
                        }
                    }
                }

                ListState.NO_MORE -> {
                    // The visibility check already needs a text for NO_MORE, so a null text here
                    // can only occur while the content fades out.
                    text?.also {
                        Text(
                            text = it,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 48.dp, vertical = 48.dp),
                            color = colorResource(id = R.color.gray_04),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }

                else -> {}
            }
            // Mirrors the leading spacer so equal weights split the free height above and below
            // the content.
            heightRes?.also {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }

}


/**
 * Only the source refresh state is read, so append and prepend progress or failures show nothing
 * here.
 */
@Composable
fun PagingStateIndicator(paging: LazyPagingItems<*>) {
    when (val refresh = paging.loadState.source.refresh) {

        is LoadState.Error -> Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
        ) {
            // paging.retry() asks the pager to retry the failed load, after which refresh passes
            // through Loading again.
            errorView(
                Modifier.align(Alignment.Center),
                onClick = { paging.retry() })
        }

        LoadState.Loading -> Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
        ) {
            loadingView(
                modifier = Modifier.align(Alignment.Center),
                color = colorResource(id = R.color.gray_02))
        }

        is LoadState.NotLoading -> {
            // After a finished refresh, the empty view appears only with zero items; with items
            // loaded, nothing is drawn.
            if (paging.itemCount <= 0) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp)
                ) {
                    emptyView(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
            }
        }
    }
}
