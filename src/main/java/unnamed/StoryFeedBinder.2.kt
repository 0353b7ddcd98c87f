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
import androidx.compose.foundation.pager.PagerState as ComposePagerState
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.IntSize
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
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
import pdb.app.user.irl.imonial.ImonialComposeSheet
import pdb.app.user.irl.toIrlUserInfoState
import pdb.app.wording.R.string

class StoryFeedBinder(
    private val binding: ItemProfileFeedComposeBinding,
    private val onEditProfile: ((ProfileEntry) -> Unit)? = null,
    private val onDoubleTap: (() -> Unit)? = null,
    private val onScrollPast: (() -> Unit)? = null,
    private val onUserInfo: ((UserItem) -> Unit)? = null,
    private val onScroll: (Boolean) -> Unit,
    private val onStoryChanged: ((StoryItem) -> Unit)? = null,
    private val onRequestToEditProfile: () -> Unit,
) : IndicatorCallback {
    var overlayActionView: PlayerOverlayActionView? = null
        private set

    var scrollLocked: Boolean = false

    private var nextTrackProvider: ((StoryTrack) -> StoryTrack?)? = null

    var currentTrack: StoryTrack? = null
        set(value) {
            // The next track is preloaded only when the track actually changes. Assigning the same
            // non-null track again still resets the scroll and reloads it below.
            val changed = field != value
            field = value
            if (changed && value != null) {
                nextTrackProvider?.invoke(value)?.let { preloadNextTrack(it) }
            }
            if (value != null) {
                resetScroll()
                loadTrack(value)
            }
        }

    private var currentIndex = 0

    private val indicatorState = MutableLiveData(IndicatorState(0f, 0))

    val pagerController = PagerController(this) { true }

    private val scrollThreshold = DensityUtil.dpToPx(100)

    private val storyState = MutableLiveData(PagerState("", emptyList(), fullViewStyle = true))

    private val clickPagerState = MutableLiveData<ClickPagerState?>(null)

    private var enabled = StoryFeedConfig.isEnabled()

    private var contentHeightState = MutableLiveData(0)

    init {
        // Vertical gestures are enabled on the touch view.
        binding.playerTouchEventView.setVerticalGesture(true)
        val scrollOffsetThreshold = DensityUtil.dpToPx(16)
        binding.playerTouchEventView.setOnDoubleTab {
            onDoubleTap?.invoke()
            true
        }
        binding.playerTouchEventView.setOnLongPress {
            pagerController.onLongPress()
        }
        // Example: a 2400px screen, an 80px status bar and 3x density give 2400 - 80 - 150 - 168 =
        // 2002px. This value holds until updateLayoutHeight replaces it.
        contentHeightState.value = DisplayUtil.screenHeight() - StatusBarUtil.statusBarHeight() -
            DensityUtil.dpToPx(50) - DensityUtil.dpToPx(56)
        pagerController.setOnPageSelected { _, index ->
            storyState.value = storyState.value?.let {
                // An index outside the current stories falls back to 0, so currentItem and
                // currentIndex never point past the list.
                val newIndex = if (index !in (it.stories.indices)) 0 else index
                updateIndex(newIndex)
                it.copy(currentItem = newIndex)
            }
        }
        binding.profilePager.setContent {
            val lifecycleOwner = LocalLifecycleOwner.current

            // Keeps the play state of the user info in sync with the audio player
            LaunchedEffect(lifecycleOwner) {
                // flowWithLifecycle stops collecting below STARTED and resumes when the lifecycle
                // comes back.
                audioPlayer().playbackInfo
                    .flowWithLifecycle(lifecycleOwner.lifecycle)
                    .collect { updateMoreInfoFromTrack(it) }
            }

            val listState = rememberLazyListState()

            val offset by remember {
                derivedStateOf { listState.firstVisibleItemScrollOffset }
            }
            // This runs on every composition where the offset is above 16dp, so the callback can
            // fire more than once per scroll, not once per crossing.
            if (offset > scrollOffsetThreshold) {
                onScrollPast?.invoke()
            }

            val state = storyState.observeAsState().value
            if (state != null) {
                val colors = if (state.isBlurDarkMode) {
                    BlurThemeColors
                } else if (isSystemInDarkTheme()) {
                    DarkThemeColors
                } else {
                    ThemeColors()
                }
                CompositionLocalProvider(LocalThemeColors provides colors) {
                    val contentHeight = contentHeightState.observeAsState().value ?: 0
                    val clickState = clickPagerState.observeAsState().value
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(with(LocalDensity.current) { contentHeight.toDp() }),
                            ) {
                                StoryContent(
                                    state = state,
                                    clickState = clickState,
                                    onStoryClick = ::openImonialSheet,
                                )
                                // Tapping over the story content toggles the volume.
                                StoryOverlayContent(Modifier.fillMaxSize(), state, ::toggleVolume)
                            }
                        }
                        item {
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
                    ScrollDetector(listState, onScroll)
                }

                val scrollTo = state.requestScrollTo
                if (scrollTo != null) {
                    // Keyed on the target index, so asking again for the same index does not
                    // scroll again until the value changes.
                    LaunchedEffect(scrollTo) {
                        listState.animateScrollToItem(scrollTo)
                    }
                }
            }
        }
    }

    /**
     * Keyed by alert button id, with the latest size and offset of each button.
     */
    private val itemBounds = ArrayMap<String, ItemBounds>(1)

    private var moreInfoState by mutableStateOf(IRLUserMoreInfoView.AudioState(AudioPlayer.PlaybackState.None))

    private val currentIndexState = MutableLiveData(0)

    fun bindUserContext(owner: LifecycleOwner, userContext: UserContext) {
        userContext.register(StoryFeedViewModel())
        // This cannot be null here, because the view model was registered just above.
        val viewModel = userContext.get(StoryFeedViewModel::class.java)!! as StoryFeedViewModel
        viewModel.load()

        owner.lifecycle.coroutineScope.launch {
            viewModel.showCompletedProfile.collect { setShowCompletedProfile(it) }
        }
    }

    @Composable
    private fun StoryContent(
        state: PagerState,
        clickState: ClickPagerState? = null,
        onStoryShown: (() -> Unit)? = null,
        onStoriesChanged: ((Context) -> Unit)? = null,
        onStoryClick: () -> Unit,
    ) {
        if (onStoriesChanged != null) {
            val context = LocalContext.current
            // Re-runs whenever the stories list changes, with the context from that composition.
            LaunchedEffect(state.stories) {
                onStoriesChanged(context)
            }
        }
        Box {
            Crossfade(
                targetState = state.stories,
                animationSpec = tween(
                    durationMillis = 100,
                    easing = EaseOut,
                ),
                label = "pager",
            ) { stories ->
                val pagerState = rememberPagerState(initialPage = state.currentItem) { stories.size }
                val scope = rememberCoroutineScope()
                // Keyed on the whole ClickPagerState. Its token timestamp makes two taps in the
                // same direction unequal values, so each tap restarts the effect and advances
                // again.
                LaunchedEffect(clickState) {
                    if (clickState != null) {
                        advancePage(clickState.isRight, pagerState, scope, state.id)
                    }
                }
                // Runs once for each page shown, including the initial one.
                LaunchedEffect(pagerState.currentPage) {
                    onStoryShown?.invoke()
                }
                HorizontalPager(state = pagerState, userScrollEnabled = false) {
                    Box(modifier = Modifier.fillMaxSize().clickable(onClick = onStoryClick))
                }
            }
            StoryBlurOverlay(state)
        }
    }

    @Composable
    private fun StoryBlurOverlay(state: PagerState) {
        val currentIndex = currentIndexState.observeAsState().value ?: 0
        val context = LocalContext.current
        // The blur alert shows only when a limit is set (-1 means none), there are stories, and
        // the viewer has reached the limit index. Example: with limit 2, pages 0 and 1 play
        // normally and page 2 onward is blurred.
        if (state.blurLimitIndex >= 0 && state.stories.isNotEmpty() && state.blurLimitIndex <= currentIndex) {
            // Not keyed, so the show event is logged and the button text read once each time the
            // alert enters composition, not on every recomposition.
            val buttons = remember {
                Tracker.log("blurStoryShow")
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
            // When the current story has no preview image, or the index is out of range, the
            // built-in drawable is used.
            val image: Any = remember(state.currentItem) {
                state.stories.getOrNull(state.currentItem)?.previewImage() ?: drawable.bg_relate_offer_full
            }

            val title = stringResource(string.irl_no_profile_add_alert_title)
            val subtitle = stringResource(
                string.irl_no_profile_add_alert_subtitle,
                state.state?.item?.name() ?: "",
            )

            StoryBlurAlert(
                image,
                title,
                subtitle,
                buttons,
                { button -> onBlurButtonClick(button) },
                { id: String, size: IntSize, offset: Offset -> itemBounds[id] = ItemBounds(size, offset) },
            )
        } else {
            // The bounds are dropped once the alert is hidden, so bounds from a past alert are not
            // kept for the "add" button.
            itemBounds.remove("add")
        }
    }

    private fun onBlurButtonClick(button: AlertButton) {
        if (button.id == "add") {
            onEditProfile?.invoke(ProfileEntry.EDIT_PROFILE)
        }
    }

    @Composable
    private fun StoryOverlayContent(
        modifier: Modifier,
        state: PagerState,
        onClick: () -> Unit,
    ) {
        AnimatedVisibility(
            visible = state.userInfoVisible,
            modifier = modifier,
        ) {
            Box(modifier = Modifier.fillMaxSize().clickable(onClick = onClick))
        }
    }

    @Composable
    private fun StoryOverlayContent(
        modifier: Modifier,
        state: PagerState,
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
            // Runs again each time the current page changes and reports the story at that page, if
            // there is one.
            LaunchedEffect(state.currentItem) {
                state.stories.getOrNull(state.currentItem)?.let { onStoryClick?.invoke(it) }
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .graphicsLayer { alpha = userInfoAlpha }
                    .clickable {
                        // A user item opens the user info. Without one, the click asks to edit the
                        // profile.
                        val item = state.state?.item
                        if (item != null) {
                            onUserInfoClick?.invoke(item)
                        } else {
                            onEditProfileClick()
                        }
                    },
            )
        }
    }

    @Composable
    private fun ScrollDetector(
        listState: LazyListState,
        onScrollPast: (Boolean) -> Unit,
    ) {
        // Half of (half the screen height + status bar + 50dp). Example: a 2400px screen, an 80px
        // status bar and 150px for 50dp give (1200 + 80 + 150) / 2 = 715px.
        val targetScrollPast = remember {
            ((DisplayUtil.screenHeight() * 0.5f).toInt() + StatusBarUtil.statusBarHeight() + DensityUtil.dpToPx(50)) / 2
        }
        val isScrollPast by remember {
            derivedStateOf {
                // && binds tighter than ||, so this reads (index > 0 and offset >
                // targetScrollPast) or index > 1. Once the third item is at the top, the offset no
                // longer matters.
                listState.firstVisibleItemIndex > 0 && listState.firstVisibleItemScrollOffset > targetScrollPast ||
                    listState.firstVisibleItemIndex > 1
            }
        }
        // The callback fires only when the derived boolean flips, not on every scroll frame.
        LaunchedEffect(isScrollPast) {
            onScrollPast.invoke(isScrollPast)
        }
    }

    /**
     * Returns null when there is no state or currentIndex is past the stories.
     */
    fun currentStory(): StoryItem? = storyState.value?.stories?.getOrNull(currentIndex)

    val isShowCompletedProfile: Boolean
        get() = storyState.value?.showCompletedProfile == true

    fun anchorBounds(): ItemBounds? = null

    fun setUserInfoAlpha(showBlur: Boolean) {
        storyState.value = storyState.value?.let {
            // While the blur is shown, the user info is fully transparent but still laid out.
            it.copy(userInfoAlpha = if (showBlur) 0f else 1f)
        }
    }

    fun preloadNextTrack(track: StoryTrack) {
        // Only the first story of the next track is kept for preloading. An empty track clears it.
        storyState.value = storyState.value?.copy(preloadStory = track.stories.firstOrNull())
    }

    fun setNextTrackProvider(provider: ((StoryTrack) -> StoryTrack?)?) {
        nextTrackProvider = provider
    }

    private fun updateIndex(value: Int) {
        currentIndex = value
        currentIndexState.value = value
    }

    private fun updateMoreInfoFromTrack(info: AudioPlayer.PlaybackInfo?) {
        val url = info?.url
        val trackUrl = currentTrack?.irlTrack?.url
        // Playback state is shown only for the stream of the current track. Updates for any other
        // URL show None.
        moreInfoState = if (url == trackUrl) {
            IRLUserMoreInfoView.AudioState(info?.state ?: AudioPlayer.PlaybackState.None)
        } else {
            IRLUserMoreInfoView.AudioState(AudioPlayer.PlaybackState.None)
        }
    }

    fun resetScroll() {
        binding.root.scrollTo(0, 0)
        // Both currentIndex and its observable copy go back to 0, together with currentItem in the
        // state.
        updateIndex(0)
        storyState.value = storyState.value?.copy(currentItem = 0)
    }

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
        storyState.value = storyState.value?.copy(showCompletedProfile = value)
    }

    fun setBlurLimitIndex(value: Int) {
        storyState.value = storyState.value?.copy(blurLimitIndex = value)
    }

    override fun setItemCount(itemCount: Int) {
        indicatorState.value = indicatorState.value?.copy(itemCount = itemCount)
    }

    override fun setProgress(value: Float) {
        indicatorState.value = indicatorState.value?.copy(progress = value)
    }

    fun loadTrack(track: StoryTrack) {
        val ratio = withABTestResult("connectStorySize", "connectStorySize") {
            (this["ratio"] as? Double)?.toFloat() ?: 0f
        }
        val currentState = storyState.value
        updateIndex(0)

        // If storyState holds null, no state is written, but the indicator below is still reset.
        storyState.value = currentState?.let {
            val item = track.user
            val nearbyWording = track.user.nearbyWording()
            val recommendReason = (track.user as? User)?.recommendReason
            val relationText = when (track.expType) {
                "visited" -> {
                    Tracker.log("storyVisitedMeShow")
                    "\uD83D\uDC9B " + AppContextHolder.get().getString(string.irl_visited_you)
                }
                "liked" -> {
                    Tracker.log("storyLikedMeShow")
                    "\uD83D\uDC9B " + AppContextHolder.get().getString(string.irl_liked_you)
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
            val irlUserInfoState = (track.user as? User)?.let { user ->
                val irlTrack = track.irlTrack
                val userName = UserContext.currentUserName()
                // If reading the current user throws, mbti becomes null and the user info is still
                // built.
                val mbti = runCatching { UserContext.currentUser().userInfo.value?.mbti() }.getOrNull()
                user.toIrlUserInfoState(irlTrack, userName, mbti)
            }
            it.copy(
                id = track.id,
                stories = track.stories,
                state = userState,
                currentItem = 0,
                irlUserInfoState = irlUserInfoState,
            )
        }
        // The indicator restarts with this track's story count and zero progress.
        setItemCount(track.stories.size)
        setProgress(0f)
    }

    fun updateLayoutHeight(layoutHeight: Int, fullViewStyle: Boolean) {
        storyState.value = storyState.value?.copy(fullViewStyle = fullViewStyle)
        // Layout params are touched only when the measured height differs, which avoids a relayout
        // for an unchanged size.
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
            }
        }

        if (!(ratio <= 0f) && ratio != 1f) {
            // The content is sized from the width minus 32dp at the given aspect ratio. Example:
            // width 1080px, 32dp = 96px, ratio 0.75 gives 984 / 0.75 = 1312px. A ratio of 0 or
            // less, or exactly 1, uses the full layout height.
            contentHeightState.value = ((binding.profilePager.measuredWidth - DensityUtil.dpToPx(32)) / ratio).toInt()
        } else {
            contentHeightState.value = layoutHeight
        }
    }

    private fun openImonialSheet() {
        (ActivityTracker.currentActivity() as? FragmentActivity)?.supportFragmentManager?.let {
            ImonialComposeSheet().show(it, "ImonialComposeSheet")
        }
    }

    // Moves the pager one page forward or back, wrapping around at both ends
    private fun advancePage(right: Boolean, pager: ComposePagerState, coroutineScope: CoroutineScope, s: String) {
        if (right) {
            val targetPage = if (pager.currentPage + 1 < pager.pageCount) pager.currentPage + 1 else 0
            // The scroll is launched without waiting. pagerController is told about the new page
            // before the pager has moved to it.
            coroutineScope.launch {
                pager.scrollToPage(targetPage)
            }
            pagerController.selectPage(targetPage, s)
        } else {
            val targetPage = if (pager.currentPage - 1 >= 0) pager.currentPage - 1 else pager.pageCount - 1
            coroutineScope.launch {
                pager.scrollToPage(targetPage)
            }
            pagerController.selectPage(targetPage, s)
        }
    }

    private fun toggleVolume() {
        // A null muted value counts as unmuted, so the first toggle mutes. The preference is
        // written from the value read back after setMuted and is kept per user id.
        IRLTrack.setMuted(!(IRLTrack.muted.value ?: false))
        Prefs.putBoolean("IRLVolumeMuted${UserContext.currentUserId()}", IRLTrack.muted.value == true)
        // With no stream URL, only the mute flag and preference change. Unmuting resumes a
        // prepared stream, or else starts it looping from the beginning.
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
     * token defaults to the creation time so that taps with the same direction are still distinct.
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
     * blurLimitIndex -1 means no blur. requestScrollTo null means no scroll is pending.
     */
    data class PagerState(
        val id: String,
        val stories: List<StoryItem>,
        val state: StoryUserItem? = null,
        val currentItem: Int = 0,
        val userInfoAlpha: Float = 1f,
        val userInfoVisible: Boolean = true,
        val irlUserInfoState: IrlUserInfoState? = null,
        val preloadStory: StoryItem? = null,
        val fullViewStyle: Boolean = false,
        val showReason: Boolean = false,
        val primaryColors: PrimaryColors = PrimaryColors.default(),
        val isBlurDarkMode: Boolean = false,
        val showContentMask: Boolean = false,
        val showCompletedProfile: Boolean = false,
        val requestScrollTo: Int? = null,
        val blurLimitIndex: Int = -1,
    )
}
