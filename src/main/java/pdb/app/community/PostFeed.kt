/*
 * Holds one feed's posts and whether a load is running. refresh launches one request in the
 * caller's scope and swaps in the whole list on success.
 */
package pdb.app.community

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import unnamed.Logger
import unnamed.UserInfo
import unnamed.callApi
import unnamed.handleError

/** One of the community's post feeds, loaded from the server. */
class PostFeed(val type: String) {
    private val refreshing = MutableStateFlow(false)
    private val postsState = MutableStateFlow<List<FeedPost>>(emptyList())
    val posts: StateFlow<List<FeedPost>> = postsState

    fun refreshingFlow(): StateFlow<Boolean> = refreshing

    /** Loads the feed for the signed-in user; unless [force], only when it has nothing yet. */
    fun refresh(scope: CoroutineScope, user: UserInfo?, force: Boolean) {
        // No user, a load already in flight, or a non-forced call on a feed that has posts: any of
        // these returns without a request.
        if (user == null || refreshing.value || (!force && postsState.value.isNotEmpty())) return
        refreshing.value = true
        scope.launch {
            val result = runCatching { callApi(CommunityApi::class.java) { it.feed(type) } }
                .onFailure { Logger.warn("Community") { "feed $type: $it" } }.getOrNull()
            // A failed call keeps the old posts, and refreshing turns false either way.
            if (result != null && !result.error.handleError(false)) postsState.value = result.data
            refreshing.value = false
        }
    }
}
