/*
 * Holds the community tab's data: four PostFeed objects, one per tab, and the paged cards row.
 * Creating the model starts a non-forced load of every feed and of the first cards page. Card
 * pages come only through loadCards, which owns nextPage and cardsState. reload starts over at
 * page 0, refresh asks for the following page, and ready flips true after the first successful
 * page.
 */
package pdb.app.community

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import pdb.app.common.UserContext
import unnamed.ListState
import unnamed.Logger
import unnamed.callApi
import unnamed.handleError

/** The community tab's data: its four post feeds and the community cards row, paged. */
class HomeCommunityViewModel : ViewModel() {
    private val feeds = listOf("boards", "gallery", "following", "local").map { PostFeed(it) }
    private val cards = MutableStateFlow<List<CardDataBase<CommunityCardItem>?>>(emptyList())
    val communities: StateFlow<List<CardDataBase<CommunityCardItem>?>> = cards
    private val cardsState = MutableStateFlow(ListState.NONE)
    private var nextPage = 0
    private val ready = MutableLiveData(false)

    init {
        // With no signed-in user, PostFeed.refresh returns without loading.
        feeds.forEach { it.refresh(viewModelScope, UserContext.currentUser(), false) }
        reload(false)
    }

    fun boardsFeed() = feeds[0]
    fun galleryFeed() = feeds[1]
    fun followingFeed() = feeds[2]
    fun localFeed() = feeds[3]

    /** The state of the cards row's paging. */
    fun listState(): StateFlow<ListState> = cardsState

    /** Calls back once the first page of cards has loaded. */
    fun observeReady(owner: LifecycleOwner, callback: () -> Unit) =
        ready.observe(owner) { if (it) callback() }

    /** Loads the cards row from its first page; unless [force], only when nothing has loaded. */
    fun reload(force: Boolean) {
        // nextPage is above 0 only after a page has loaded, so a non-forced reload does nothing
        // once the row has data.
        if (!force && nextPage > 0) return
        nextPage = 0
        loadCards()
    }

    /** Loads the cards row's next page, while there is one. */
    fun refresh() {
        if (cardsState.value != ListState.NO_MORE) loadCards()
    }

    private fun loadCards() {
        // One request at a time: a call made while a page is loading is dropped.
        if (cardsState.value == ListState.LOADING) return
        cardsState.value = ListState.LOADING
        // The page is captured before launching, so the result is stored for the page that was
        // asked for.
        val page = nextPage
        viewModelScope.launch {
            val result = runCatching { callApi(CommunityApi::class.java) { it.cards(page) } }
                .onFailure { Logger.warn("Community") { "cards: $it" } }.getOrNull()
            // On failure nextPage stays put, so the next refresh asks for the same page again.
            if (result == null || result.error.handleError(false)) {
                cardsState.value = ListState.ERROR
                return@launch
            }
            // Page 0 replaces the list and later pages append. After pages 0 and 1, nextPage is 2,
            // and a forced reload replaces everything with page 0 again.
            cards.value = (if (page == 0) emptyList() else cards.value) + result.data.cards
            nextPage = page + 1
            cardsState.value = if (result.data.hasMore) ListState.SUCCESS else ListState.NO_MORE
            // ready is LiveData, so observers added later still receive the true value.
            if (ready.value != true) ready.value = true
        }
    }

    /** Tells the server the user opened the board, which then comes first in the cards row. */
    fun onBoardClick(id: String) {
        viewModelScope.launch {
            runCatching { callApi(CommunityApi::class.java) { it.visitBoard(id) } }
                .onFailure { Logger.warn("Community") { "visit $id: $it" } }.getOrNull()?.error?.handleError(false)
        }
    }
}
