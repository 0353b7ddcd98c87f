/*
 * Keeps the Discover page in one LiveData and the refresh state in another. refresh replaces the
 * page with page 0 and resets the counter, while loadMore fetches page + 1 and appends its
 * sections. Both go through load, which also stores the coin count. The refreshing and loadingMore
 * flags keep a second call from starting while one runs, and loadMore also waits out a refresh.
 */
package pdb.app.search.discover

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pdb.app.common.UserContext
import unnamed.Logger
import unnamed.callApi
import unnamed.handleError

/** Loads the Discover page of the signed-in user: the first page on refresh, the next sections on load more. */
class DiscoverViewModel : ViewModel() {
    private val data = MutableLiveData<DiscoverData>()
    private val refreshing = MutableLiveData(false)
    private var page = 0
    private var loadingMore = false

    /**
     * Loading starts as soon as the ViewModel exists, so observers may see refreshing true before
     * any data.
     */
    init {
        refresh()
    }

    fun discoverData(): LiveData<DiscoverData> = data

    fun isRefreshing(): LiveData<Boolean> = refreshing

    fun refresh() {
        // A refresh asked for while one runs is dropped, not queued.
        if (refreshing.value == true) return
        refreshing.value = true
        viewModelScope.launch {
            // On failure the old data and page stay. refreshing is cleared in either case.
            load(0)?.let {
                page = 0
                data.value = it
            }
            refreshing.value = false
        }
    }

    /** Appends the next page's sections, while the server has more and no load runs. */
    fun loadMore() {
        val current = data.value ?: return
        if (!current.hasMore || loadingMore || refreshing.value == true) return
        loadingMore = true
        viewModelScope.launch {
            // With 3 sections shown and page 0, a page 1 of 4 sections gives 7 sections and page
            // 1. hasMore comes from the new page. A failed load leaves page alone, so the same
            // page is asked for next time.
            load(page + 1)?.let {
                page++
                data.value = current.copy(sections = current.sections + it.sections, hasMore = it.hasMore)
            }
            loadingMore = false
        }
    }

    /** The page, with the user's coin count put in the user's store; null when it could not be had. */
    private suspend fun load(page: Int): DiscoverData? {
        // Without a signed-in user nothing is fetched.
        val user = UserContext.getOrNull() ?: return null
        val result = try {
            callApi(DiscoverApi::class.java) { it.discover(user.userId(), page) }
        } catch (e: Exception) {
            Logger.warn("Discover") { "load failed: $e" }
            return null
        }
        // When handleError returns true, null is returned and the coins are not stored.
        if (result.error.handleError()) return null
        // The coin count is written under "UserCoin" for every loaded page, not only page 0.
        user.store().putInt("UserCoin", result.data.coins)
        return result.data
    }
}
