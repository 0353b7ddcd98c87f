/*
 * Renders one Tab per label and marks the tab at the pager's current page as selected. A click
 * launches a coroutine in the given scope that moves the pager to that page. Re-tapping the
 * selected tab also raises the compose's loading flag for about 100 ms.
 */
package pdb.app.community

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TabsContent(
    val tabs: List<String>,
    val pagerState: PagerState,
    val scope: CoroutineScope,
    val compose: HomeCommunityTabCompose,
) {
    @Composable
    fun renderTabs() {
        tabs.forEachIndexed { index, label ->
            val selected = index == pagerState.currentPage
            Tab(
                selected = selected,
                onClick = {
                    onTabClick(scope, index, pagerState, compose)
                },
                modifier = Modifier.wrapContentSize(),
                text = { TabLabel(label, selected).renderTabLabel() },
            )
        }
    }

    fun onTabClick(
        scope: CoroutineScope,
        index: Int,
        pagerState: PagerState,
        compose: HomeCommunityTabCompose,
    ) {
        scope.launch {
            // This is read before scrolling, because scrollToPage changes currentPage and would
            // make every tap look like a re-tap.
            val isSame = index == pagerState.currentPage
            // scrollToPage jumps straight to the page without animation.
            pagerState.scrollToPage(index)
            // Tapping the already selected tab briefly raises the loading flag.
            if (isSame) {
                compose.loading.value = true
                delay(100L)
                compose.loading.value = false
            }
        }
    }
}
