/*
 * Renders one page of a four-page pager. The page index picks which view-model feed (boards,
 * gallery, following or local) goes into a full-size PostFeedContent, along with the shared info
 * labels and a loading flag observed from the tab. An instance is called like a function with the
 * pager scope and the page index.
 */
package pdb.app.community

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier

class HomeCommunityPagerContent(
  private val tab: HomeCommunityTabCompose,
  private val infoLabels: Array<String>,
) {
  @Composable
  private fun renderPage(scope: PagerScope, page: Int) {
    // An index outside 0 to 3 matches no branch, so that page renders nothing.
    when (page) {
      0 -> {
        // loading is true only when tab.loading holds true; a null value before the first emission
        // counts as false.
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.boardsFeed(),
          infoLabels = infoLabels,
          loading = tab.loading.observeAsState().value == true,
        )
      }
      1 -> {
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.galleryFeed(),
          infoLabels = infoLabels,
          loading = tab.loading.observeAsState().value == true,
        )
      }
      2 -> {
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.followingFeed(),
          infoLabels = infoLabels,
          loading = tab.loading.observeAsState().value == true,
        )
      }
      3 -> {
        PostFeedContent(
          modifier = Modifier.fillMaxSize(),
          feed = tab.viewModel.localFeed(),
          infoLabels = infoLabels,
          loading = tab.loading.observeAsState().value == true,
        )
      }
    }
  }

  /**
   * Because this is an operator invoke, an instance can serve as the pager's page-content lambda;
   * for example, content(scope, 2) shows the following feed.
   */
  @Composable
  operator fun invoke(scope: PagerScope, page: Int) {
    renderPage(scope, page)
  }
}
