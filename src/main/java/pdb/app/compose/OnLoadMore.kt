/*
 * A derived boolean tracks whether the last item is visible, and an effect tied to the list state
 * turns its changes into callbacks.
 */
package pdb.app.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.filter

/** Calls onLoadMore each time the list's last item comes into view. */
@Composable
fun OnLoadMore(listState: LazyListState, onLoadMore: () -> Unit) {
    val atEnd = remember(listState) {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()
            last != null && last.index == listState.layoutInfo.totalItemsCount - 1
        }
    }
    LaunchedEffect(listState) {
        // snapshotFlow emits only when atEnd changes, so onLoadMore runs once per arrival at the
        // end, not on every frame spent there. An empty list is never at its end.
        snapshotFlow { atEnd.value }.filter { it }.collect { onLoadMore() }
    }
}
