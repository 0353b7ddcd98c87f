/*
 * Binds one profile feed item: a Compose tree inside the bound view shows a track's story images
 * in a horizontal pager inside a vertically scrolling list, with a user info overlay, an optional
 * blur alert and scroll reporting. All screen data lives in one immutable StoryFeedState held in
 * storyState. The public setters and loadTrack replace it with copies, and the composable tree
 * observes it and recomposes. Assigning currentTrack drives the main path: it may queue the next
 * track's first story, resets scrolling and the index, and then loadTrack rebuilds the state. Taps
 * go through advancePage to the pager and pagerController, whose page-selected callback writes the
 * index back, while audio follows the track URL, the mute flag and the app's foreground status.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.collection.ArrayMap
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntSize
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import pdb.app.billing.R.drawable
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import pdb.app.repo.user.UserItem
import pdb.app.user.databinding.ItemProfileFeedComposeBinding
import pdb.app.user.irl.IRLUserMoreInfoView
import pdb.app.user.irl.PlayerOverlayActionView
import pdb.app.user.irl.toIrlUserInfoState
import pdb.app.wording.R.string
import android.graphics.Color as AndroidColor
import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import coil.compose.AsyncImagePainter
import coil.request.ImageRequest
import kotlinx.coroutines.withContext
import pdb.app.user.R
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.imageLoader
import kotlinx.coroutines.Dispatchers
import unnamed.ABTest.withABTestResult

/**
 * Only onScroll and onRequestToEditProfile are required; the other callbacks may be null. As an
 * IndicatorCallback, the binder keeps the page indicator's item count and progress in
 * indicatorState.
 */
class StoryFeedBinder(
    private val binding: ItemProfileFeedComposeBinding,
    private val onEditProfile: ((ProfileEntry) -> Unit)? = null,
    private val onDoubleTap: (() -> Unit)? = null,
    private val onScrollPast: (() -> Unit)? = null,
    private val onUserInfo: ((UserItem) -> Unit)? = null,
    private val onScroll: (Boolean) -> Unit,
    private val onStoryChanged: ((StoryItem) -> Unit)? = null,
    val onRequestToEditProfile: () -> Unit,
) : IndicatorCallback {
    var overlayActionView: PlayerOverlayActionView? = null
        private set

    var scrollLocked: Boolean = false

    /**
     * Set through setNextTrackProvider; while it is null, changing the track preloads nothing.
     */
    private var nextTrackProvider: ((StoryTrack) -> StoryTrack?)? = null

    /**
     * A changed value triggers a preload of the following track, but resetScroll and loadTrack run
     * on every non-null assignment, so assigning the same track again reloads it. The field is
     * written before loadTrack, and the audio methods read the stream URL from it. Assigning null
     * leaves the screen state untouched.
     */
    var currentTrack: StoryTrack? = null
        set(value) {
            val changed = field != value
            field = value
            if (changed && value != null) {
                // This runs before loadTrack, and loadTrack copies the current state, so the
                // preloadStory set here survives the reload.
                nextTrackProvider?.invoke(value)?.let { preloadNextTrack(it) }
            }
            if (value != null) {
                resetScroll()
                loadTrack(value)
            }
        }

    /**
     * Plain copy of the selected page index, read by currentStory(); updateIndex keeps it equal to
     * currentIndexState.
     */
    private var currentIndex = 0

    /**
     * Progress and page count for the story indicator, written only through setItemCount and
     * setProgress.
     */
    private val indicatorState = MutableLiveData(IndicatorState(0f, 0))

    val pagerController = PagerController(this) { true }

    private val scrollThreshold = DensityUtil.dp(100)

    /**
     * Single source of truth for the composable tree. It starts non-null, and every writer copies
     * the current value, so a null here would turn every setter into a no-op.
     */
    private val storyState = MutableLiveData(StoryFeedState("", emptyList(), isFullViewStyle = true))

    /**
     * Pending tap request for the pager; StoryContentFactory consumes it, and its consumption
     * callback resets it to null.
     */
    private val clickPagerState = MutableLiveData<ClickPagerState?>(null)

    private var enabled = StoryFeedConfig.isEnabled()

    /**
     * Pixel height available for story content. It starts as the screen height minus the status
     * bar, 50dp and 56dp, and updateLayoutHeight replaces it.
     */
    private var contentHeightState = MutableLiveData(0)

    init {
        binding.playerTouchEventView.setVerticalGesture(true)
        val scrollOffsetThreshold = DensityUtil.dp(16)
        binding.playerTouchEventView.setOnDoubleTap {
            onDoubleTap?.invoke()
            true
        }
        binding.playerTouchEventView.setOnLongPress {
            pagerController.onLongPress()
        }
        contentHeightState.value = DisplayUtil.screenHeight() - StatusBarUtil.statusBarHeight() -
            DensityUtil.dp(50) - DensityUtil.dp(56)
        // An index outside the current pages becomes 0: with three pages, index 5 stores
        // currentItem 0. When storyState holds null, nothing is updated, not even the index.
        pagerController.setOnPageSelected { _, index ->
            storyState.value = storyState.value?.let {
                val newIndex = if (index !in (it.pages.indices)) 0 else index
                updateIndex(newIndex)
                it.copy(currentItem = newIndex)
            }
        }
        // setContent installs the whole Compose tree once; everything below re-reads storyState
        // through observeAsState.
        binding.profilePager.setContent {
            val lifecycleOwner = LocalLifecycleOwner.current

            // Keeps the play state of the user info in sync with the audio player
            LaunchedEffect(lifecycleOwner) {
                audioPlayer().playbackInfo
                    .flowWithLifecycle(lifecycleOwner.lifecycle)
                    .collect { updateMoreInfoFromTrack(it) }
            }

            val listState = rememberLazyListState()
            val context = LocalContext.current
            val offsetY = remember { Animatable(0f) }

            // derivedStateOf limits recomposition to changes of the first item's scroll offset.
            // The check sits in composition rather than in an effect, so onScrollPast runs again
            // on each recomposition while the offset stays above 16dp, not once per crossing.
            val offset by remember {
                derivedStateOf { listState.firstVisibleItemScrollOffset }
            }
            if (offset > scrollOffsetThreshold) {
                onScrollPast?.invoke()
            }

            // Nothing is drawn while the observed value is null.
            val state = storyState.observeAsState().value
            if (state != null) {
                // Blur dark mode wins over the system theme; the default ThemeColors are used only
                // when both are off.
                val colors = if (state.isBlurDarkMode) {
                    BlurThemeColors
                } else if (isSystemInDarkTheme()) {
                    DarkThemeColors
                } else {
                    ThemeColors()
                }
                CompositionLocalProvider(LocalThemeColors provides colors) {
                    // A new track scrolls back to its start and queues the next track's first image.
                    LaunchedEffect(state.id) {
                        StoryScrollLoader(listState, state, offsetY, context.imageLoader, context, lifecycleOwner)
                    }
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize().graphicsLayer { translationY = offsetY.value },
                    ) {
                        // The first row holds the story content. The second stacks the user
                        // overlay over a gradient, which fills the row's own size through
                        // matchParentSize.
                        item {
                            StoryItemContent(this@StoryFeedBinder, state, rememberCoroutineScope(), listState)(this)
                        }
                        item {
                            Box {
                                Box(modifier = Modifier.matchParentSize()) {
                                    StoryGradientOverlay(state)(state.isFullViewStyle)
                                }
                                StoryOverlayContent(
                                    Modifier.fillMaxWidth(),
                                    state,
                                    state.userInfoAlpha,
                                    listState,
                                    onUserInfo,
                                    onRequestToEditProfile,
                                    onStoryChanged,
                                )
                            }
                        }
                    }
                    // Reports to onScroll each time the past-threshold flag flips.
                    ScrollDetector(listState, onScroll)
                }

                // The effect is keyed on the target index, so requesting the same index twice in a
                // row does not scroll again unless a different value or null is set in between.
                val scrollTo = state.requestScrollTo
                if (scrollTo != null) {
                    LaunchedEffect(scrollTo) {
                        listState.animateScrollToItem(scrollTo)
                    }
                }
            }
        }
    }

    /**
     * Bounds reported by the blur alert's buttons, keyed by button id. The blur overlay drops the
     * "add" entry whenever the alert is hidden.
     */
    private val itemBounds = ArrayMap<String, ItemBounds>(1)

    /**
     * Compose state for the audio status of the user info view. updateMoreInfoFromTrack replaces
     * it each time the player's playback info is collected.
     */
    private var moreInfoState by mutableStateOf(IRLUserMoreInfoView.AudioState(AudioPlayer.PlaybackState.None))

    /**
     * Observable copy of the page index, so the blur overlay recomposes when the page changes.
     */
    private val currentIndexState = MutableLiveData(0)

    /**
     * A new view model is registered on every call before it is fetched back, and the !! throws if
     * the context returns nothing for that class. Collection runs in the lifecycle's coroutine
     * scope, so it stops when that lifecycle is destroyed.
     */
    fun bindUserContext(owner: LifecycleOwner, userContext: UserContext) {
        userContext.register(StoryFeedViewModel())
        val viewModel = userContext.get(StoryFeedViewModel::class.java)!! as StoryFeedViewModel
        viewModel.load()

        owner.lifecycle.coroutineScope.launch {
            viewModel.showCompletedProfile.collect { setShowCompletedProfile(it) }
        }
    }

    @Composable
    private fun StoryContent(
        state: StoryFeedState,
        clickState: ClickPagerState? = null,
        onStoryShown: (() -> Unit)? = null,
        onStoriesChanged: (suspend (Context) -> Unit)? = null,
    ) {
        // Runs again whenever the page list changes by equality, passing the current context to
        // the caller's loader.
        if (onStoriesChanged != null) {
            val context = LocalContext.current
            LaunchedEffect(state.pages) {
                onStoriesChanged(context)
            }
        }
        Box {
            // Crossfade swaps the whole pager over 100ms when the page list changes, so a new
            // track builds a fresh pager and pager state.
            Crossfade(
                targetState = state.pages,
                animationSpec = tween(
                    durationMillis = 100,
                    easing = EaseOut,
                ),
                label = "pager",
            ) { stories ->
                // A page counts as shown once its image has loaded.
                StoryContentFactory(state, clickState, this@StoryFeedBinder, { clickPagerState.value = null }) {
                    onStoryShown?.invoke()
                }(stories)
            }
            // Drawn after the pager in the same Box, so the alert covers the story image.
            StoryBlurOverlay(state)
        }
    }

    @Composable
    private fun StoryBlurOverlay(state: StoryFeedState) {
        val currentIndex = currentIndexState.observeAsState().value ?: 0
        val context = LocalContext.current
        // The alert shows from blurLimitIndex on: with blurLimitIndex 2, pages 0 and 1 stay clear
        // and page 2 onward shows it. The default of -1, or an empty page list, keeps it off.
        if (state.blurLimitIndex >= 0 && state.pages.isNotEmpty() && state.blurLimitIndex <= currentIndex) {
            // remember without keys builds the button list and logs the show event once each time
            // the alert enters composition, not on every recomposition.
            val buttons = remember {
                Tracker.logEvent("blurStoryShow")
                val text = context.getString(string.take_picture_action_title)
                listOf(
                    AlertButton(
                        "add",
                        AnnotatedString(text),
                        Color.Black,
                        Color.White,
                    ),
                )
            }
            // Recomputed only when currentItem changes; an index outside the pages falls back to a
            // bundled drawable.
            val image: Any = remember(state.currentItem) {
                state.pages.getOrNull(state.currentItem)?.let(StoryImages::imageModel) ?: drawable.bg_relate_offer_full
            }

            val title = stringResource(string.irl_no_profile_add_alert_title)
            val subtitle = stringResource(
                string.irl_no_profile_add_alert_subtitle,
                state.user?.item?.name() ?: "",
            )

            // The last lambda stores each button's size and position as it is laid out.
            StoryBlurAlert(
                image,
                title,
                subtitle,
                buttons,
                { button -> onBlurButtonClick(button) },
                { id: String, size: IntSize, offset: Offset -> itemBounds[id] = ItemBounds(size, offset) },
            )
        } else {
            // Clears the stored bounds, so a button that is no longer shown is not reported.
            itemBounds.remove("add")
        }
    }

    /**
     * Only the "add" id is handled; every other id is ignored.
     */
    private fun onBlurButtonClick(button: AlertButton) {
        if (button.id == "add") {
            onEditProfile?.invoke(ProfileEntry.EDIT_PROFILE)
        }
    }

    /**
     * Reduced overlay, reached through renderOverlayBasicEntry; its visibility follows
     * userInfoVisible.
     */
    @Composable
    private fun StoryOverlayContent(
        modifier: Modifier,
        state: StoryFeedState,
        onClick: () -> Unit,
    ) {
        AnimatedVisibility(
            visible = state.userInfoVisible,
            modifier = modifier,
        ) {
            // The track column sits at the bottom edge; a tap beside its buttons calls onClick.
            Box(modifier = Modifier.fillMaxSize()) {
                Box(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().clickable(onClick = onClick).padding(16.dp)) {
                    StoryTrackColumnContent(state, this@StoryFeedBinder).run { this@AnimatedVisibility.Content() }
                }
            }
        }
    }

    /**
     * Full overlay used in the feed list. The alpha is applied in the graphics layer, so an alpha
     * of zero makes the content invisible while it stays laid out and clickable.
     */
    @Composable
    private fun StoryOverlayContent(
        modifier: Modifier,
        state: StoryFeedState,
        userInfoAlpha: Float,
        listState: LazyListState,
        onUserInfoClick: ((UserItem) -> Unit)?,
        onEditProfileClick: () -> Unit,
        onStoryClick: ((StoryItem) -> Unit)?,
    ) {
        AnimatedVisibility(
            visible = state.userInfoVisible,
            modifier = modifier,
        ) {
            // Reports the shown story each time the page changes and once on entering composition;
            // an out-of-range index reports nothing.
            LaunchedEffect(state.currentItem) {
                state.pages.getOrNull(state.currentItem)?.let { onStoryClick?.invoke(it) }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = userInfoAlpha }
                    .clickable {
                        // A tap opens the user's info when the state carries a user item;
                        // otherwise it asks for the profile to be edited.
                        val item = state.user?.item
                        if (item != null) {
                            onUserInfoClick?.invoke(item)
                        } else {
                            onEditProfileClick()
                        }
                    },
            ) {
                val user = state.user
                Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp)) {
                    Text(user?.item?.name().orEmpty(), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    // Absent lines are skipped, and present ones keep this order: relation,
                    // recommend reason, nearby wording.
                    listOfNotNull(user?.relationText, user?.recommendReason, user?.nearbyWording).forEach {
                        Text(it, color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
                    }
                }
            }
        }
    }

    @Composable
    private fun ScrollDetector(
        listState: LazyListState,
        onScrollPast: (Boolean) -> Unit,
    ) {
        // Computed once per composition of the detector. Example: a screen height of 2000px, a
        // status bar of 80px and dp(50) returning 150 give (1000 + 80 + 150) / 2 = 615.
        val targetScrollPast = remember {
            ((DisplayUtil.screenHeight() * 0.5f).toInt() + StatusBarUtil.statusBarHeight() + DensityUtil.dp(50)) / 2
        }
        val isScrollPast by remember {
            derivedStateOf {
                // && binds tighter than ||. The flag is set when item 1 or later is first visible
                // and scrolled past the threshold, or when item 2 or later is first visible.
                listState.firstVisibleItemIndex > 0 && listState.firstVisibleItemScrollOffset > targetScrollPast ||
                    listState.firstVisibleItemIndex > 1
            }
        }
        // Fires only when the flag changes, plus once on entry with the initial value.
        LaunchedEffect(isScrollPast) {
            onScrollPast.invoke(isScrollPast)
        }
    }

    /**
     * Reads the plain index, so the result reflects the last updateIndex call even before the tree
     * recomposes.
     */
    fun currentStory(): StoryItem? = storyState.value?.pages?.getOrNull(currentIndex)

    val isShowCompletedProfile: Boolean
        get() = storyState.value?.isShowCompletedProfile == true

    fun anchorBounds(): ItemBounds? = null

    /**
     * A showBlur of true hides the user info with alpha 0; false restores full opacity.
     */
    fun setUserInfoAlpha(showBlur: Boolean) {
        storyState.value = storyState.value?.let {
            it.copy(userInfoAlpha = if (showBlur) 0f else 1f)
        }
    }

    /**
     * Only the track's first story is kept; an empty track clears preloadStory.
     */
    fun preloadNextTrack(track: StoryTrack) {
        storyState.value = storyState.value?.copy(preloadStory = track.stories.firstOrNull())
    }

    fun setNextTrackProvider(provider: ((StoryTrack) -> StoryTrack?)?) {
        nextTrackProvider = provider
    }

    private fun updateIndex(value: Int) {
        currentIndex = value
        currentIndexState.value = value
    }

    /**
     * The player's state is used only when its URL equals the current track's. Any other URL, or a
     * null info, resets the state to None.
     */
    private fun updateMoreInfoFromTrack(info: AudioPlayer.PlaybackInfo?) {
        val url = info?.url
        val trackUrl = currentTrack?.irlTrack?.url
        moreInfoState = if (url == trackUrl) {
            IRLUserMoreInfoView.AudioState(info?.state ?: AudioPlayer.PlaybackState.None)
        } else {
            IRLUserMoreInfoView.AudioState(AudioPlayer.PlaybackState.None)
        }
    }

    /**
     * Scrolls the bound root view to the top. Setting currentItem to 0 also makes the pager's
     * LaunchedEffect in StoryContentFactory jump back to the first page.
     */
    fun resetScroll() {
        binding.root.scrollTo(0, 0)
        updateIndex(0)
        storyState.value = storyState.value?.copy(currentItem = 0)
    }

    /**
     * Does nothing when there is no current track.
     */
    fun reloadTrack() {
        currentTrack?.let(::loadTrack)
    }

    fun setShowReason(value: Boolean) {
        storyState.value = storyState.value?.copy(showReason = value)
    }

    fun setBlurDarkMode(value: Boolean) {
        storyState.value = storyState.value?.copy(isBlurDarkMode = value)
    }

    fun setShowContentMask(value: Boolean) {
        storyState.value = storyState.value?.copy(showContentMask = value)
    }

    fun setShowCompletedProfile(value: Boolean) {
        storyState.value = storyState.value?.copy(isShowCompletedProfile = value)
    }

    fun setBlurLimitIndex(value: Int) {
        storyState.value = storyState.value?.copy(blurLimitIndex = value)
    }

    /**
     * Each indicator setter copies the current indicator value, so the field it does not set is
     * preserved.
     */
    override fun setItemCount(itemCount: Int) {
        indicatorState.value = indicatorState.value?.copy(itemCount = itemCount)
    }

    override fun setProgress(value: Float) {
        indicatorState.value = indicatorState.value?.copy(progress = value)
    }

    /**
     * Rebuilds the state for a track while keeping display flags such as alpha, blur and full-view
     * style. Only id, pages, user, currentItem and irlUserInfoState change. If storyState holds
     * null it stays null, yet the indicator is still reset to the track's story count and zero
     * progress.
     */
    fun loadTrack(track: StoryTrack) {
        // A missing test result and a non-Double ratio both give 0, which turns ratioLayout off.
        val ratio = withABTestResult("connectStorySize", "connectStorySize") {
            (this["ratio"] as? Double)?.toFloat() ?: 0f
        } ?: 0f
        val currentState = storyState.value
        updateIndex(0)

        storyState.value = currentState?.let {
            val item = track.user
            val nearbyWording = track.user.nearbyWording()
            val recommendReason = (track.user as? User)?.recommendReason
            // Each load of a visited or liked track logs its event again; any other type gives no
            // relation text.
            val relationText = when (track.expType) {
                "visited" -> {
                    Tracker.logEvent("storyVisitedMeShow")
                    "\uD83D\uDC9B " + AppContext.get().getString(string.irl_visited_you)
                }
                "liked" -> {
                    Tracker.logEvent("storyLikedMeShow")
                    "\uD83D\uDC9B " + AppContext.get().getString(string.irl_liked_you)
                }
                else -> null
            }
            val userState = StoryUserItem(
                item = item,
                nearbyWording = nearbyWording,
                ratioLayout = ratio > 0f,
                recommendReason = recommendReason,
                relationText = relationText,
            )
            // Only a User gets IRL info. An exception from mbti() becomes a null mbti instead of
            // failing the load.
            val irlUserInfoState = (track.user as? User)?.let { user ->
                val irlTrack = track.irlTrack
                val userName = UserContext.currentUser()?.username
                val mbti = runCatching { UserContext.currentUser()?.mbti() }.getOrNull()
                user.toIrlUserInfoState(irlTrack, userName, mbti)
            }
            it.copy(
                id = track.id,
                pages = track.stories,
                user = userState,
                currentItem = 0,
                irlUserInfoState = irlUserInfoState,
            )
        }
        setItemCount(track.stories.size)
        setProgress(0f)
    }

    /**
     * Layout params change only when the measured height differs, so repeated calls with the same
     * height cause no relayout.
     */
    fun updateLayoutHeight(layoutHeight: Int, fullViewStyle: Boolean) {
        storyState.value = storyState.value?.copy(isFullViewStyle = fullViewStyle)
        if (binding.profilePager.measuredHeight != layoutHeight) {
            binding.playerTouchEventView.updateLayoutParams {
                this.height = layoutHeight
            }
            binding.profilePager.updateLayoutParams {
                this.height = layoutHeight
            }
        }

        val ratio = if (fullViewStyle) {
            1f
        } else {
            withABTestResult("connectStorySize", "connectStorySize") {
                (this["ratio"] as? Double)?.toFloat() ?: 0f
            } ?: 0f
        }

        // A ratio of 1, or one that is not positive, uses the full layout height. Otherwise the
        // height follows the width: a measured width of 1080, dp(32) returning 96 and a ratio of
        // 0.75 give (1080 - 96) / 0.75 = 1312. Full view always takes ratio 1.
        if (!(ratio <= 0f) && ratio != 1f) {
            contentHeightState.value = ((binding.profilePager.measuredWidth - DensityUtil.dp(32)) / ratio).toInt()
        } else {
            contentHeightState.value = layoutHeight
        }
    }

    // Moves the pager one page forward or back, wrapping around at both ends
    private fun advancePage(right: Boolean, pager: PagerState, coroutineScope: CoroutineScope, tag: String) {
        // Example with three pages: forward from page 2 goes to 0, and back from page 0 goes to 2.
        // pagerController learns the new page at once, without waiting for the launched scroll.
        if (right) {
            val targetPage = if (pager.currentPage + 1 < pager.pageCount) pager.currentPage + 1 else 0
            coroutineScope.launch {
                pager.scrollToPage(targetPage)
            }
            pagerController.selectPage(targetPage, tag)
        } else {
            val targetPage = if (pager.currentPage - 1 >= 0) pager.currentPage - 1 else pager.pageCount - 1
            coroutineScope.launch {
                pager.scrollToPage(targetPage)
            }
            pagerController.selectPage(targetPage, tag)
        }
    }

    /**
     * Public entry points that forward unchanged to private members.
     */
    fun advancePageEntry(isRight: Boolean, pagerState: PagerState, scope: CoroutineScope, tag: String) =
        advancePage(isRight, pagerState, scope, tag)

    fun setCurrentIndexEntry(index: Int) = updateIndex(index)

    fun getContentHeightState(): MutableLiveData<Int> = contentHeightState

    fun getIndicatorState(): MutableLiveData<IndicatorState> = indicatorState

    fun toggleVolumeEntry() = toggleVolume()

    /** The track's audio follows the app: it plays (unless muted) while the app is in front and pauses behind. */
    fun updateMoreInfoEntry(update: AppStatus.Update) {
        // Returns without touching the player when the current track has no stream URL.
        val streamUrl = currentTrack?.irlTrack?.url ?: return
        if (update.foreground && IRLTrack.muted.value != true) {
            // A prepared stream resumes; otherwise playback starts from the parsed URL and loops.
            if (audioPlayer().isPrepared(streamUrl)) audioPlayer().resume(streamUrl) else audioPlayer().play(Uri.parse(streamUrl), loop = true)
        } else {
            audioPlayer().pause(streamUrl)
        }
    }

    private fun toggleVolume() {
        // A null mute flag counts as unmuted, so the first toggle mutes. The new value is read
        // back and saved under a key that includes the current user's id, which keeps the choice
        // per user.
        IRLTrack.setMuted(!(IRLTrack.muted.value ?: false))
        Prefs.putBoolean("IRLVolumeMuted${UserContext.currentUid()}", IRLTrack.muted.value == true)
        // Without a stream URL, only the flag and the preference change.
        currentTrack?.irlTrack?.url?.let { streamUrl ->
            if (IRLTrack.muted.value != true) {
                if (audioPlayer().isPrepared(streamUrl)) {
                    audioPlayer().resume(streamUrl)
                } else {
                    audioPlayer().play(Uri.parse(streamUrl), loop = true)
                }
            } else {
                audioPlayer().pause(streamUrl)
            }
        }
    }

    /**
     * Entry points for composing the binder's private composables from outside.
     */
    companion object {
        @Composable
        fun renderStoryContentEntry(binder: StoryFeedBinder, state: StoryFeedState, onStoryShown: () -> Unit) {
            val scope = rememberCoroutineScope()
            // When the page list changes, colors are computed from the first story and written to
            // storyState on the main dispatcher, which recomposes the tree with the new
            // primaryColors.
            binder.StoryContent(state, binder.clickPagerState.observeAsState().value, onStoryShown) { context ->
                PrimaryColorsLoader(state, context) { colors ->
                    scope.launch(Dispatchers.Main) { binder.storyState.value = binder.storyState.value?.copy(primaryColors = colors) }
                }(scope)
            }
        }

        @Composable
        fun renderOverlayBasicEntry(binder: StoryFeedBinder, modifier: Modifier, state: StoryFeedState, onClick: () -> Unit) =
            binder.StoryOverlayContent(modifier, state, onClick)
    }

    /**
     * The token makes two taps in the same direction unequal, so a LaunchedEffect keyed on the
     * object runs for each. Two taps within the same millisecond would compare equal.
     */
    data class ClickPagerState(
        val isRight: Boolean,
        val token: Long = System.currentTimeMillis(),
    )

    data class IndicatorState(
        val progress: Float,
        val itemCount: Int,
    )

    /**
     * A blurLimitIndex of -1 keeps the blur alert off, and a null requestScrollTo requests no
     * scroll.
     */
    data class StoryFeedState(
        val id: String,
        val pages: List<StoryItem>,
        val user: StoryUserItem? = null,
        val currentItem: Int = 0,
        val userInfoAlpha: Float = 1f,
        val userInfoVisible: Boolean = true,
        val irlUserInfoState: IrlUserInfoState? = null,
        val preloadStory: StoryItem? = null,
        val isFullViewStyle: Boolean = false,
        val showReason: Boolean = false,
        val primaryColors: PrimaryColors = PrimaryColors.default(),
        val isBlurDarkMode: Boolean = false,
        val showContentMask: Boolean = false,
        val isShowCompletedProfile: Boolean = false,
        val requestScrollTo: Int? = null,
        val blurLimitIndex: Int = -1,
    )

    /**
     * Builds the pager for one page list inside StoryContent's Crossfade. A new instance is
     * created on each recomposition, while the pager state is remembered at its composition
     * position.
     */
    @OptIn(ExperimentalFoundationApi::class)
    class StoryContentFactory(
        private val feedState: StoryFeedState,
        private val clickPagerState: ClickPagerState?,
        private val storyFeedBinder: StoryFeedBinder,
        private val onClickSwitchPagerConsumed: (() -> Unit)?,
        private val onPainterSuccess: () -> Unit
    ) : @Composable (List<StoryItem>) -> Unit {
        @Composable
        override fun invoke(list: List<StoryItem>) {
            val coroutineScope = rememberCoroutineScope()
            // pageCount is a lambda that reads the list size, and the initial page comes from the
            // state's currentItem.
            val pagerState = rememberPagerState(
                initialPage = feedState.currentItem,
                pageCount = { list.size }
            )
            // Handles a pending tap request once per distinct ClickPagerState. The callback then
            // clears it so it is not replayed.
            clickPagerState?.let { clickPagerState ->
                LaunchedEffect(clickPagerState) {
                    storyFeedBinder.advancePageEntry(
                        isRight = clickPagerState.isRight,
                        pagerState = pagerState,
                        scope = coroutineScope,
                        tag = feedState.id
                    )
                    onClickSwitchPagerConsumed?.invoke()
                }
            }
            // Keeps the binder's index in step with the pager, including moves made by
            // scrollToPage.
            LaunchedEffect(pagerState.currentPage) {
                storyFeedBinder.setCurrentIndexEntry(index = pagerState.currentPage)
            }
            // User swiping is disabled, so pages change only through taps and pending requests.
            // One page on each side stays composed, which starts its image load early and can also
            // fire onPainterSuccess for that neighbor.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Example: a screen width of 1080 and dp(24) returning 72 give a boundary
                        // of 504; a tap at x 600 moves forward and a tap at x 400 moves back.
                        detectTapGestures(onTap = { offset: Offset ->
                            // A tap right of the screen's center (less a 24dp margin) counts as a right tap
                            when (offset.x > (screenWidthPx() - DensityUtil.dp(24)) / 2) {
                                true -> {
                                    storyFeedBinder.advancePageEntry(
                                        isRight = true,
                                        scope = coroutineScope,
                                        pagerState = pagerState,
                                        tag = feedState.id,
                                    )
                                }

                                false -> {
                                    storyFeedBinder.advancePageEntry(
                                        isRight = false,
                                        scope = coroutineScope,
                                        pagerState = pagerState,
                                        tag = feedState.id,
                                    )
                                }
                            }
                        })
                    },
                beyondViewportPageCount = 1,
                userScrollEnabled = false
            ) { pageIndex ->
                Box(modifier = Modifier.fillMaxSize()) {
                    // An index past the end of the list gives a null model.
                    val imageData = list.getOrNull(pageIndex)?.run { StoryImages.imageModel(this) }
                    // Remembered per page, so each page tracks its own load result.
                    var painterState by remember {
                        mutableStateOf<AsyncImagePainter.State>(
                            AsyncImagePainter.State.Empty
                        )
                    }
                    AppAsyncImage(
                        model = imageData,
                        contentDescription = "",
                        placeholder = ColorPainter(ThemeLocals.colors.current.placeholderColor),
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                        onState = {
                            painterState = it
                            when (it) {
                                is AsyncImagePainter.State.Success -> onPainterSuccess.invoke()
                                else -> Unit
                            }
                        }
                    )

                    // The loading icon is drawn over the image while loading and after an error;
                    // the empty and success states show none.
                    when (painterState) {
                        is AsyncImagePainter.State.Loading,
                        is AsyncImagePainter.State.Error -> {
                            Image(
                                painter = painterResource(id = R.drawable.ic_loading_story),
                                contentDescription = "",
                                modifier = Modifier.align(Alignment.Center),
                            )
                        }

                        else -> {

                        }
                    }
                }
            }
            // Placed after the pager so that outside changes of currentItem or track id, such as
            // resetScroll, move the pager without animation.
            LaunchedEffect(feedState.currentItem, feedState.id) {
                pagerState.scrollToPage(feedState.currentItem)
            }
        }
    }

    /**
     * Derives the gradient colors for a page list from the first story's image.
     */
    class PrimaryColorsLoader(
        private val feedState: StoryFeedState,
        private val context: Context,
        private val onPrimaryColorsReady: (StoryGradientColors) -> Unit
    ) {
        /**
         * Does nothing for an empty page list. The image is fetched on the IO dispatcher at 200 by
         * 355 with hardware bitmaps disallowed, so its pixels can be read. A result that is not a
         * BitmapDrawable falls back to black.
         */
        suspend operator fun invoke(scope: CoroutineScope) {
            val firstStory = feedState.pages.firstOrNull()
            if (firstStory != null) {
                val imageLoader = context.imageLoader
                withContext(Dispatchers.IO) {
                    val request = ImageRequest.Builder(context)
                        .allowHardware(false)
                        .size(200, 355)
                        .data(StoryImages.imageModel(firstStory))
                        .build()
                    val bitmap = (imageLoader.execute(request).drawable as? BitmapDrawable)?.bitmap

                    AppLogger.d(
                        tag = LogTag.DEFAULT,
                        message = {
                            "Parse feed bitmap done ${bitmap != null}"
                        }
                    )

                    // Three dark shades derived from the bitmap's primary color
                    val primaryColor = bitmap?.let { BitmapColors.dominantColor(it) } ?: AndroidColor.BLACK
                    // Only the hue survives from the source color; each shade overwrites
                    // saturation and value. The array is changed in place, so bottomColor has to
                    // be built before the apply blocks alter it.
                    val hsv = FloatArray(3)
                    AndroidColor.colorToHSV(primaryColor, hsv)
                    hsv[1] = 0.46f
                    hsv[2] = 0.05f

                    val bottomColor = AndroidColor.HSVToColor(hsv).toComposeColor()
                    val topColor = AndroidColor.HSVToColor(hsv.apply {
                        this[1] = 0.80f
                        this[2] = 0.16f
                    }).toComposeColor()
                    val midColor = AndroidColor.HSVToColor(hsv.apply {
                        this[1] = 0.26f
                        this[2] = 0.25f
                    }).toComposeColor()

                    // This value is the result of withContext. The callback then runs on the
                    // caller's dispatcher, after the IO block has returned.
                    StoryGradientColors(
                        bottomColor,
                        topColor,
                        midColor
                    )
                }.also { gradientColors ->
                    onPrimaryColorsReady.invoke(gradientColors)
                }
            }
        }
    }
}
