/*
 * Draws the community tab's Compose pieces: the header's tab switcher, the create-post menu, a
 * feed page with its loading, empty and list states, and the round cards of the community row.
 * PostFeedContent turns a PostFeed's posts and refreshing flows into FeedContent's inputs, and
 * FeedContent picks one of three branches from them. Clicks leave through Router or the board
 * actions. Nothing here keeps state beyond remembered scroll positions.
 */
package pdb.app.community

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router
import unnamed.BoardItem
import unnamed.ViewBridge
import unnamed.noRippleClickable

/** The header's switcher of the four community tabs. */
@Composable
fun ThreeGalleryTab(selectedIndex: Int, onTabSelected: (Int) -> Unit) {
    // The labels' order fixes the index handed to onTabSelected: 0 boards, 1 gallery, 2 following,
    // 3 local. This matches the order in which HomeCommunityViewModel builds its feeds.
    val labels = listOf(
        R.string.community_boards_tabs, R.string.community_tab_gallery,
        R.string.community_tab_following, R.string.community_tab_local,
    ).map { stringResource(it) }
    Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
        // A tab is drawn selected only when its index equals selectedIndex, so an index outside
        // 0..3 leaves every tab unselected.
        labels.forEachIndexed { index, label ->
            Box(Modifier.noRippleClickable { onTabSelected(index) }) { TabLabel(label, index == selectedIndex).renderTabLabel() }
        }
    }
}

/** The menu above the create-post button: create a post, explore the boards, or close it. */
@Composable
fun FabMenu(onDismiss: () -> Unit) {
    val context = LocalContext.current
    Surface(shape = RoundedCornerShape(12.dp), color = colorResource(R.color.content_bg), shadowElevation = 4.dp) {
        Column(Modifier.width(180.dp)) {
            // Each entry runs its action and then onDismiss. The close entry's action is empty, so
            // it only dismisses the menu, while the other two act and then close it too.
            listOf<Pair<Int, () -> Unit>>(
                R.string.community_create_post to { Router.toCreatePost(context, null, null, null) },
                R.string.community_explore_boards to OpenExploreBoardAction,
                R.string.community_close to {},
            ).forEach { (label, action) ->
                Text(
                    stringResource(label), color = colorResource(R.color.gray_01), fontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth().noRippleClickable { action(); onDismiss() }.padding(16.dp, 12.dp),
                )
            }
        }
    }
}

object BaseFeedCompose {
    /**
     * A feed's posts; a spinner while the empty feed loads, else the empty state with its create-post button (it
     * scrolls, as the list does, so that a pull to refresh reaches it).
     * [loading] turning true returns the list to its top. [infoLabels] name the parts of an author's IRL info.
     */
    @Composable
    fun FeedContent(
        feedFlow: PostFeed, isRefreshing: Boolean, onCreatePost: () -> Unit, loading: Boolean, modifier: Modifier,
        infoLabels: Array<String> = emptyArray(),
    ) {
        val posts = feedFlow.posts.collectAsState().value
        // Remembered above the branches, so the list's position is kept while the composable
        // switches between its states.
        val listState = rememberLazyListState()
        // Keyed on loading, the effect restarts whenever loading changes but scrolls only when it
        // becomes true. With no posts the list is not on screen, so there is nothing to scroll.
        LaunchedEffect(loading) { if (loading && posts.isNotEmpty()) listState.scrollToItem(0) }
        when {
            // A refresh while posts are shown keeps the list; the spinner replaces it only when
            // there is nothing to show yet.
            posts.isEmpty() && isRefreshing -> Box(modifier, contentAlignment = Alignment.Center) {
                ViewBridge.loadingView(color = colorResource(R.color.gray_01))
            }
            posts.isEmpty() -> Column(modifier.verticalScroll(rememberScrollState()).padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(stringResource(R.string.community_feed_empty), color = colorResource(R.color.gray_04))
                Text(
                    stringResource(R.string.community_create_post), color = colorResource(R.color.pbdgreen_04),
                    modifier = Modifier.noRippleClickable(onCreatePost).padding(12.dp),
                )
            }
            else -> LazyColumn(modifier, state = listState) {
                items(posts) { post -> PostRow(post, infoLabels) }
            }
        }
    }

    @Composable
    private fun PostRow(post: FeedPost, infoLabels: Array<String>) {
        Column(
            Modifier.fillMaxWidth().noRippleClickable { Router.toPost(post.id) }.padding(16.dp, 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(post.authorName, color = colorResource(R.color.gray_04), fontSize = 12.sp)
            // zip pairs each info value with the label at the same index and stops at the shorter
            // list, and null values yield null. E.g. values [x, null, z] with labels [A, B, C]
            // give "A: x · C: z". With the default empty labels no info line is drawn.
            val info = post.authorMoreInfo.orEmpty().zip(infoLabels) { value, label -> value?.let { "$label: $it" } }
            if (info.any { it != null }) Text(info.filterNotNull().joinToString(" · "), color = colorResource(R.color.gray_04), fontSize = 12.sp)
            // Title and content are each drawn only when present.
            post.title?.let { Text(it, color = colorResource(R.color.gray_01), fontSize = 16.sp) }
            post.content?.let { Text(it, color = colorResource(R.color.gray_01), fontSize = 14.sp) }
        }
    }
}

/** A page of the community's pager: its feed. */
@Composable
fun PostFeedContent(modifier: Modifier, feed: PostFeed, infoLabels: Array<String>, loading: Boolean) {
    val context = LocalContext.current
    val refreshing = feed.refreshingFlow().collectAsState().value
    // The refreshing state comes from this feed itself, so the spinner follows only this feed's
    // own load.
    BaseFeedCompose.FeedContent(feed, refreshing, { Router.toCreatePost(context, null, null, null) }, loading, modifier, infoLabels)
}

/** A card of the community cards row: a board opens it, the explore card the boards to explore. */
class PagerItemContent(
    private val items: List<CardDataBase<CommunityCardItem>?>,
    private val compose: HomeCommunityTabCompose,
) {
    @Composable
    fun renderItem(index: Int) {
        // A null entry renders nothing.
        val card = items[index] ?: return
        // A card with null data stands for the explore entry: it opens the boards to explore and
        // shows "+" and the explore label.
        val board = card.data
        Column(
            Modifier.width(72.dp).noRippleClickable {
                // A board card builds an OpenBoardAction for its id and runs it at once.
                if (board == null) OpenExploreBoardAction() else OpenBoardAction(compose, BoardItem(board.id))()
            },
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(Modifier.size(56.dp).background(colorResource(R.color.pbdgreen_04), CircleShape), contentAlignment = Alignment.Center) {
                // The circle shows the first character of the board's name, e.g. "M" for "Music",
                // or "+" for the explore card.
                Text((board?.name ?: "+").take(1), color = colorResource(R.color.content_bg), fontSize = 20.sp)
            }
            Text(board?.name ?: stringResource(R.string.community_explore_boards), color = colorResource(R.color.gray_01), fontSize = 12.sp, maxLines = 1)
        }
    }
}
