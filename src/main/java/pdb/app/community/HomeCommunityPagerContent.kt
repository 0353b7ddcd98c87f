package pdb.app.community

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

/**
 * Renders pages 0 to 3, each from its own feed of tab.viewModel.
 */
class HomeCommunityPagerContent(
  private val tab: HomeCommunityTabCompose,
  private val strings: Array<String>,
) {
  @Composable
  private fun renderPage(scope: PagerScope, page: Int) {
    // Page numbers outside 0..3 fall through and emit no content.
    when (page) {
      0 -> {
        // compact is true only when loading holds true; a null value before the first emission
        // counts as false. Keying remember on tab rebuilds the refreshing callback when the tab
        // instance changes, so it never writes to a stale tab.
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.postFeedPage0(),
          strings = strings,
          viewModel = tab.viewModel,
          compact = tab.loading.observeAsState().value == true,
          onRefreshingChange = remember(tab) { { tab.refreshing.value = it } },
          // loading changes are ignored on this page
          onLoadingChange = remember { { _: Boolean -> } },
        )
      }
      // Pages 1 to 3 also ignore loading changes.
      1 -> {
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.postFeedPage1(),
          strings = strings,
          viewModel = tab.viewModel,
          compact = tab.loading.observeAsState().value == true,
          onRefreshingChange = remember(tab) { { tab.refreshing.value = it } },
          onLoadingChange = remember { { _: Boolean -> } },
        )
      }
      2 -> {
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.postFeedPage2(),
          strings = strings,
          viewModel = tab.viewModel,
          compact = tab.loading.observeAsState().value == true,
          onRefreshingChange = remember(tab) { { tab.refreshing.value = it } },
          onLoadingChange = remember { { _: Boolean -> } },
        )
      }
      3 -> {
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.postFeedPage3(),
          strings = strings,
          viewModel = tab.viewModel,
          compact = tab.loading.observeAsState().value == true,
          onRefreshingChange = remember(tab) { { tab.refreshing.value = it } },
          onLoadingChange = remember { { _: Boolean -> } },
        )
      }
    }
  }

  @Composable
  operator fun invoke(scope: PagerScope, page: Int) {
    renderPage(scope, page)
  }
}
