/*
 * Builds the community home tab as a Compose fragment: a header tab row over a four-page swipeable
 * feed pager with pull-to-refresh, plus a create-post button pinned bottom-end with a fading
 * pop-up menu. Screen state lives in four MutableLiveData fields that the composable reads with
 * observeAsState, so setting a value from the fragment or from a click recomposes the screen. The
 * selected tab and the pager are kept in step both ways by two effects. The current page index
 * picks which view-model feed drives the refresh indicator. onViewCreated loads CommunityStore,
 * turns on the menu when observeReady calls back, and applies the default tab from the user
 * configs.
 */
package pdb.app.community

import android.os.Bundle
import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseComposeFragment
import pdb.app.common.UserContext
import pdb.app.wording.R.string
import unnamed.CommunityStore
import unnamed.HeaderBar
import unnamed.HeaderBarDefaults
import unnamed.TabLifecycle
import unnamed.noRippleClickable

/**
 * Opts in because pullRefresh, rememberPullRefreshState and PullRefreshIndicator are experimental
 * Material APIs; the UI itself comes from the content lambda rather than a View layout.
 */
@OptIn(ExperimentalMaterialApi::class)
class HomeCommunityTabCompose : BaseComposeFragment(), TabLifecycle, View.OnClickListener {
    /**
     * Created lazily on first access, so it must not be touched before obtainViewModel can run;
     * the result is cast to HomeCommunityViewModel.
     */
    internal val viewModel: HomeCommunityViewModel by lazy {
        obtainViewModel(HomeCommunityViewModel::class.java, true) as HomeCommunityViewModel
    }

    /**
     * Index of the selected tab, from 0 to 3 to match the four tabs list. Both the header tab row
     * and the pager write it, and onViewCreated's default-tab flow can set it too.
     */
    internal val selectedTab = MutableLiveData(0)
    /**
     * Starts hidden and becomes true when the view model reports ready; the menu's onDismiss sets
     * it back to false.
     */
    private val fabMenuVisible = MutableLiveData(false)
    /**
     * When true, the FAB column slides 168dp to the right.
     */
    private val drawerOpen = MutableLiveData(false)
    /**
     * Shown to every feed page as its loading flag; only an exact true counts, so a null value
     * reads as not loading.
     */
    internal val loading = MutableLiveData(false)

    override val content: @Composable () -> Unit
        get() = {
            Box(
                modifier = Modifier,
                contentAlignment = Alignment.TopStart
            ) {
                val ctx = LocalContext.current
                // Remembered once per composition, so the titles are resolved with the Context of
                // the first composition only.
                val tabs = remember {
                    listOf(
                        ctx.getString(string.community_boards_tabs),
                        ctx.getString(string.community_tab_gallery),
                        ctx.getString(string.community_tab_following),
                        ctx.getString(string.community_tab_local)
                    )
                }
                // A null LiveData value falls back to the first tab.
                val tab = selectedTab.observeAsState().value ?: 0
                // initialPage is read only when the state is first created; the effects keep the pager
                // and selectedTab in step after that.
                val pagerState = rememberPagerState(initialPage = tab, pageCount = { tabs.size })
                // Fires whenever selectedTab changes. When the change came from a swipe, the pager
                // is already on that page.
                LaunchedEffect(tab) { pagerState.scrollToPage(tab) }
                // Writes back only once a swipe settles. Swiping from 0 to 2 sets selectedTab to
                // 2, and the effect above then asks for page 2, which is already shown.
                LaunchedEffect(pagerState.settledPage) { selectedTab.value = pagerState.settledPage }
                // Feed backing the page that is currently shown
                val feed = remember(pagerState.currentPage) {
                    // This uses currentPage rather than settledPage, so the feed and its refresh
                    // state switch mid-swipe, as soon as another page is closest. Indexes outside
                    // 1 to 3 fall back to the boards feed.
                    when (pagerState.currentPage) {
                        1 -> viewModel.galleryFeed()
                        2 -> viewModel.followingFeed()
                        3 -> viewModel.localFeed()
                        else -> viewModel.boardsFeed()
                    }
                }
                // The pull-to-refresh indicator follows only the current page's feed.
                val isRefreshing = feed.refreshingFlow().collectAsState().value
                // A pull refreshes the current feed for the current user and then also calls
                // viewModel.reload(true).
                val pullRefreshState = rememberPullRefreshState(refreshing = isRefreshing, onRefresh = {
                    feed.refresh(viewModel.viewModelScope, UserContext.currentUser(), true)
                    viewModel.reload(true)
                })

                // pullRefresh sits on the column holding both the header and the pager, so a pull
                // over either area can start a refresh.
                Column(modifier = Modifier.pullRefresh(pullRefreshState)) {
                    // Its zIndex of 10 keeps the header above the pager, which has zIndex 9.
                    HeaderBar(Modifier.zIndex(10f).background(colorResource(color.content_bg)), HeaderBarDefaults.colors(), {
                        // Tapping a tab only sets selectedTab. The LaunchedEffect keyed on tab
                        // then jumps the pager there with scrollToPage, without animating.
                        ThreeGalleryTab(selectedIndex = selectedTab.observeAsState().value ?: 0, onTabSelected = {
                            selectedTab.value = it
                        })
                    }, HeaderBarDefaults.shape())

                    val coroutineScope = rememberCoroutineScope()

                    BoxWithConstraints(modifier = Modifier.fillMaxSize().zIndex(9f)) {
                        CommunityFeedPager(
                            pagerState = pagerState,
                            tabs = tabs,
                            onTabSelected = { idx ->
                                coroutineScope.launch { pagerState.animateScrollToPage(idx) }
                            },
                            feedContent = { idx ->
                                val pageFeed = when (idx) {
                                    1 -> viewModel.galleryFeed()
                                    2 -> viewModel.followingFeed()
                                    3 -> viewModel.localFeed()
                                    else -> viewModel.boardsFeed()
                                }

                                BaseFeedCompose.FeedContent(
                                    feedFlow = pageFeed,
                                    isRefreshing = pageFeed.refreshingFlow().collectAsState().value,
                                    onCreatePost = {
                                        Router.toCreatePost(ctx, null, null, null)
                                    },
                                    loading = loading.observeAsState().value == true,
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        )
                    }
                }

                // This animates between 0dp and 168dp over 500ms and feeds the x offset of the FAB
                // column below.
                val drawerToFabSpace by animateDpAsState(
                    targetValue = if (drawerOpen.observeAsState().value == true) 168.dp else 0.dp,
                    animationSpec = tween(500),
                    label = "offset"
                )

                // The padding keeps the column 24dp from the end and 75dp above the bottom edge;
                // menu items are spaced 12dp apart.
                Column(
                    modifier = Modifier.align(Alignment.BottomEnd).offset(x = drawerToFabSpace).padding(end = 24.dp, bottom = 75.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fades in and out with fabMenuVisible; an explicit false or a null value
                    // keeps the menu hidden.
                    AnimatedVisibility(visible = fabMenuVisible.observeAsState().value == true, enter = fadeIn(), exit = fadeOut()) {
                        FabMenu(onDismiss = { fabMenuVisible.value = false })
                    }
                    // The same create-post route as the feed's onCreatePost. noRippleClickable
                    // handles the tap, so no ripple is drawn.
                    Box(
                        modifier = Modifier.align(Alignment.End).noRippleClickable {
                            Router.toCreatePost(ctx, null, null, null)
                        },
                        contentAlignment = Alignment.Center
                    ) {
                        // Each Animatable is remembered as the LaunchedEffect key, so each effect
                        // runs once when the button enters composition, not on every
                        // recomposition.
                        val scale = remember { Animatable(initialValue = 1f) }
                        val alpha = remember { Animatable(initialValue = 1f) }
                        // A single pulse: the button grows to 1.3x over 100ms and shrinks back
                        // over another 100ms.
                        LaunchedEffect(scale) {
                            scale.animateTo(targetValue = 1.3f, animationSpec = tween(100))
                            scale.animateTo(targetValue = 1f, animationSpec = tween(100))
                        }
                        // While the button scales, it also fades out and back in over the same
                        // 200ms.
                        LaunchedEffect(alpha) {
                            alpha.animateTo(targetValue = 0f, animationSpec = tween(100))
                            alpha.animateTo(targetValue = 1f, animationSpec = tween(100))
                        }

                        // Only this layer carries the scale and alpha from the pulse.
                        Image(
                            painter = painterResource(drawable.ic_fab_add),
                            contentDescription = "",
                            modifier = Modifier.size(56.dp).scale(scale.value).alpha(alpha.value)
                        )

                        // Drawn after the pulsing image, so this unanimated add icon with the
                        // feather on top covers it inside the same centered box.
                        Box {
                            Image(painter = painterResource(drawable.ic_fab_add), contentDescription = "", modifier = Modifier.size(56.dp))
                            Image(
                                painter = painterResource(drawable.ic_feather),
                                contentDescription = "",
                                modifier = Modifier.size(56.dp),
                                contentScale = ContentScale.Inside
                            )
                        }
                    }
                }
                // Drawn last in the outer Box so it sits above all other content, centered at the
                // top.
                PullRefreshIndicator(isRefreshing, pullRefreshState, Modifier.align(Alignment.TopCenter), contentColor = colorResource(color.pbdgreen_04))
            }
        }

    override fun onScreenReady() {
        super.onScreenReady()
    }

    override fun onHidden() {

    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Runs for the current user on each view creation, before any observer is attached.
        CommunityStore.load(UserContext.currentUser())
        // Bound to viewLifecycleOwner, so the callback stops when the view is destroyed, even if
        // the fragment lives on.
        viewModel.observeReady(viewLifecycleOwner) { fabMenuVisible.value = true }
        // The configured default tab opens first.
        launchInViewScope { DefaultTabFlow(UserContext.get().userConfigs).collect { TabKeySetter(this@HomeCommunityTabCompose)(it) } }
    }

    /** The tabs and pages in their fuller form (banner, community cards, tab row, feed pages): HomeCommunityBoxContent. */
    @Composable
    private fun BoxWithConstraintsScope.CommunityFeedPager(
        pagerState: PagerState, tabs: List<String>, onTabSelected: (Int) -> Unit, feedContent: @Composable (Int) -> Unit,
    ) = HomeCommunityBoxContent(this@HomeCommunityTabCompose, pagerState, tabs, rememberCoroutineScope(), requireContext())(this)

    override fun onClick(view: View?) {

    }
}
