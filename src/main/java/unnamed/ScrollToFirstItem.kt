/*
 * Animates the list until the item at index 1 reaches the top.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun ScrollToFirstItem(listState: LazyListState) {
    listState.animateScrollToItem(1)
}
