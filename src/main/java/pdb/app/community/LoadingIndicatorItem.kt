/*
 * Renders a 60dp loading spinner as a lazy list item while the view model's list state is LOADING,
 * and nothing otherwise.
 */
package pdb.app.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.ListState
import unnamed.ViewBridge

class LoadingIndicatorItem(val compose: HomeCommunityTabCompose) {
    @Composable
    fun renderLoading(scope: LazyItemScope) {
        // Collecting as state recomposes this item on every listState change, so the spinner
        // appears and disappears with loading.
        val state = compose.viewModel.listState().collectAsState().value
        if (state == ListState.LOADING) {
            // The box uses TopStart alignment, but the loading view centers itself through its own
            // align modifier.
            Box(modifier = Modifier.size(60.dp), contentAlignment = Alignment.TopStart) {
                ViewBridge.loadingView(
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.gray_01),
                )
            }
        }
    }
}
