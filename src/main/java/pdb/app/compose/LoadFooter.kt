package pdb.app.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable

/** The community's name for [OnLoadMore]: calls onLoadMore when the list's last item comes into view. */
@Composable
fun LazyListState.loadFooter(onLoadMore: () -> Unit) = OnLoadMore(this, onLoadMore)
