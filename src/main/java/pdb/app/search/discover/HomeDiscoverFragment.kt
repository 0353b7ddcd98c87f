/*
 * Runs a discover home screen: a fragment that sets up header views, then a Compose list built
 * from the view model's discover data. onViewCreated wires the status-bar-aware title margin, the
 * flash-sale gift, the mode switch, the avatar, the coin count and the cover background, then sets
 * HomeDiscoverContent into the ComposeView. The composable gives pull-to-refresh, load-more and a
 * scroll-to-top request set by scrollToTop. Entries report their positions to updateGuide, which
 * queues onboarding guides by key and shows one at a time through guideLiveData. Tapping the
 * overlay routes to the guide's target and promotes the next key; rating sources marked there are
 * posted on resume and shown by the event-bus subscription.
 */
package pdb.app.search.discover

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArraySet
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.repeatOnLifecycle
import coil.load
import com.bumptech.glide.Glide
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseAdapter
import pdb.app.billing.BillingManager
import pdb.app.billing.FlashSaleHelper
import pdb.app.billing.FlashSaleState
import pdb.app.common.BaseUserFragment
import pdb.app.common.UserContext
import pdb.app.common.rate.InAppRateSheet
import pdb.app.compose.OnLoadMore
import pdb.app.search.R
import pdb.app.search.databinding.FragmentHomeDiscoverBinding
import pdb.app.search.home.SelectProfileSheet
import unnamed.AdapterItemClickListener
import unnamed.AppEvent
import unnamed.AppEventBus
import unnamed.AppPrefs
import unnamed.DiscoverGuide
import unnamed.DiscoverGuideOverlay
import unnamed.EntryGuideTarget
import unnamed.FragmentViewBindingDelegate
import unnamed.HeaderIconStyle
import unnamed.ProfileGuideTarget
import unnamed.SystemBars
import unnamed.TabPage
import unnamed.UserManager
import unnamed.clipCircle
import unnamed.dpToPx
import unnamed.isModeEnabled
import unnamed.isNightMode
import unnamed.pxToDp
import unnamed.setModeEnabled
import unnamed.trackEvent
import pdb.app.base.R as BaseR

/**
 * The fragment is its own click listener for the inbox and gift views, and as a TabPage the host
 * can call scrollToTop and onTabSelected on it.
 */
class HomeDiscoverFragment :
    BaseUserFragment<DiscoverViewModel>(
        R.layout.fragment_home_discover, DiscoverViewModel::class.java, true
    ), View.OnClickListener, TabPage, AdapterItemClickListener {
    /**
     * Binds lazily to requireView(), so it is usable only while the fragment has a view;
     * onTabSelected checks view first for this reason.
     */
    private val binding by FragmentViewBindingDelegate { fragment: Fragment ->
        FragmentHomeDiscoverBinding.bind(fragment.requireView())
    }
    /**
     * Holds the single guide the overlay draws, and null hides the overlay; updateGuide treats a
     * value whose target is null as nothing shown yet.
     */
    private val guideLiveData = MutableLiveData<DiscoverGuide?>(DiscoverGuide())
    /**
     * Keeps the latest guide reported for each key so that, after a tap, the next queued key can
     * be shown without waiting for a new report.
     */
    private val guideMap = mutableMapOf<String, DiscoverGuide>()
    /**
     * Keys whose guide was already tapped; updateGuide ignores later position reports for them.
     */
    private val shownKeys = ArraySet<String>(3)
    /**
     * Queue of guide keys in display order, where only the head may be shown; tapped keys are
     * removed, and an empty queue marks onboarding done.
     */
    private val clientTypes = arrayListOf("music", "chemistry", "growth")
    /**
     * Read from the "tag" argument in onViewCreated.
     */
    private var fromTag = false
    /**
     * Lazy so that userContext() is first called on use, after the fragment is attached.
     */
    private val flashSaleHelper by lazy {
        FlashSaleHelper(userContext(), BillingManager.instance())
    }

    // Set when the tab is reselected; the list then scrolls back to the top
    private val scrollToTopRequested: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * The type is handed to the router as is: the header passes null, and the search bar may pass
     * a specific type.
     */
    fun openGlobalSearch(type: String? = null) {
        trackEvent("globalSearchBarClick")
        Router.toSearch(requireContext(), type, null)
    }

    /**
     * The 0.3 size multiplier makes Glide decode the cover at a reduced size, which is enough for
     * a background image.
     */
    private fun loadCover(url: Any) {
        Glide
            .with(this)
            .asDrawable()
            .load(url)
            .sizeMultiplier(0.3f)
            .into(binding.ivBackground)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushes the title below the status bar; the Compose list is padded by the status bar
        // height plus 54dp to sit under this header.
        binding.tvTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            topMargin = SystemBars.statusBarHeight() + 6.dpToPx()
        }
        arguments?.apply {
            fromTag = getBoolean("tag")
            // False is written only when the key is absent, so a finished onboarding (true) is
            // never reset; updateGuide reads the key with default true, so without this write no
            // guide appears.
            if (fromTag && !AppPrefs.contains("discoverOnboardingDone")) {
                AppPrefs.putBoolean("discoverOnboardingDone", false)
            }
        }
        // Stays hidden until offerVisible emits true while resumed.
        binding.lavOfferGift.isVisible = false
        // Every flash-sale emission replays the gift animation from its first frame.
        FlashSaleHelper.flashSale().observe(viewLifecycleOwner) { pair ->
            playGiftAnimation(pair)
        }
        binding.lavOfferGift.setOnClickListener(this)
        lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause, so visibility updates
            // only while the page is in front.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                flashSaleHelper.offerVisible().collect { binding.lavOfferGift.isVisible = it }
            }
        }
        binding.coinView.setDotMode(true)
        binding.ivInbox.setOnClickListener(this)
        binding.modeSwitch.style.value = HeaderIconStyle(
            inAppColor = Color(requireContext().getColor(BaseR.color.gray_01)),
            outBoxColor = Color.Unspecified,
            favoriteColor = Color(requireContext().getColor(BaseR.color.pbdgreen_04)),
        )
        binding.modeSwitch.setOnClickListener { onModeSwitchTap(it) }
        // The switch starts from the stored mode; onModeSwitchTap keeps the two in sync after
        // that.
        binding.modeSwitch.checked.value = isModeEnabled()

        binding.ivUserCover.clipCircle()
        binding.ivUserCover.setOnClickListener { openUserCenter(it) }
        launchOnView {
            // The isAdded filter drops avatar updates that arrive after the fragment is detached,
            // before the binding is touched.
            UserManager.userFlow()
                .filter { isAdded }
                .map { it.avatar }
                .onEach { binding.ivUserCover.load(it) }
                .collect()
        }
        launchOnView {
            // Reacts only to store changes whose key's parent is named "UserCoin", then reads the
            // current coin count.
            UserContext.get().store().observe({ key -> key?.parent?.name == "UserCoin" }) { store ->
                binding.coinView.setCoin(store.getInt("UserCoin"))
            }
        }
        // Each new discover value reloads the background with its cover.
        viewModel.discoverData()
            .map { it.cover }
            .observe(viewLifecycleOwner) {
                loadCover(it)
            }
        // The rating subscription is only set up when the sheet is enabled; launchWhenResumed
        // suspends it while the page is not resumed.
        if (InAppRateSheet.isEnabled()) {
            viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                AppEventBus.subscribe {
                    handleRateEvent(it)
                }
            }
        }
        binding.composeView.setContent(content = {
            HomeDiscoverContent()
        })
    }

    /**
     * Example: entries report music, chemistry and growth. With no target shown, only music, the
     * queue head, is displayed; the other two are just stored in guideMap. Later music reports
     * copy the new offset, size and target into the shown guide.
     */
    private fun updateGuide(guide: DiscoverGuide) {
        // skip once the discover onboarding is done
        if (AppPrefs.getBoolean("discoverOnboardingDone", true)) {
            return
        }
        val key = guide.key
        if (shownKeys.contains(key)) {
            return
        }
        if (clientTypes.isEmpty()) {
            return
        }
        guideMap[key] = guide
        // A report for a non-head key arriving first only lands in guideMap and waits for
        // promotion.
        if (guideLiveData.value?.target == null) {
            // show the first pending entry
            if (clientTypes.firstOrNull() == key) {
                guideLiveData.value = guide
            }
            return
        }
        // refresh the bounds of the entry already shown
        if (guideLiveData.value?.key == guide.key) {
            guideLiveData.value = guideLiveData.value?.copy(
                guide.offset,
                guide.size,
                guide.target,
            )
        }
    }

    /**
     * The pair is not read; the gift plays from frame 0 and then repeats twice.
     */
    private fun playGiftAnimation(
        pair: Pair<FlashSaleState, List<*>>?
    ) {
        with(binding.lavOfferGift) {
            progress = 0f
            repeatCount = 2
            repeatMode = ValueAnimator.RESTART
            playAnimation()
        }
    }

    internal fun onModeSwitchTap(view: View) {
        // Toggles first and then stores the switch's new value, so the saved mode matches what is
        // drawn.
        binding.modeSwitch.toggle()
        setModeEnabled(binding.modeSwitch.checked.value)
    }

    private fun openUserCenter(view: View?) {
        Router.toUserCenter()
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, pos: Int) {
        // Items are not clickable on this page
    }

    override fun scrollToTop() {
        // The composable consumes this flag, scrolls and resets it to false, so each call causes
        // one scroll.
        scrollToTopRequested.value = true
    }

    override fun onTabSelected() {
        // Returns without a view, because the binding needs one.
        if (view == null) return
        // Rewinds the gift so each reselect replays it from the start.
        binding.lavOfferGift.progress = 0f
        binding.lavOfferGift.playAnimation()
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        // Reapplies the system bar theme for the current night mode each time the page becomes
        // visible.
        if (visible) {
            activity?.let {
                SystemBars.applyTheme(it, it.isNightMode())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A guide step marks its rating source as it opens its feature; back on Discover, the source
        // becomes the rating event, which the subscription shows under the sheet's gate.
        InAppRateSheet.pendingTag?.let {
            // Cleared before posting so a later resume does not post the same source twice.
            InAppRateSheet.pendingTag = null
            AppEventBus.post(InAppRateSheet.ShowEvent(it))
        }
    }

    private fun handleRateEvent(event: AppEvent) {
        // Other events on the bus are ignored here.
        if (event is InAppRateSheet.ShowEvent) {
            InAppRateSheet.show(parentFragmentManager, event.source)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.searchInput -> {
                openGlobalSearch()
            }

            BaseR.id.appTopBaInboxAction, R.id.ivInbox -> {
                Router.toInbox()
            }

            R.id.lavOfferGift -> {
                // Nothing happens when no flash sale is present; otherwise the state and sku from
                // the pair open the offer.
                FlashSaleHelper.flashSale().value?.also { (flashSaleState, sku) ->
                    trackEvent("personalityOfferClick")
                    flashSaleHelper.showOffer(requireActivity(), flashSaleState, sku)
                }
            }
        }
    }

    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun HomeDiscoverContent() {
        // A null value before the first emission counts as not refreshing, through the == true
        // checks below.
        val isRefreshing = viewModel.isRefreshing().observeAsState().value
        val pullRefreshState =
            rememberPullRefreshState(refreshing = isRefreshing == true, onRefresh = { viewModel.refresh() })
        val density = LocalDensity.current
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            val state = viewModel.discoverData().observeAsState().value
            // Until the first discover value arrives only the refresh indicator and any guide
            // overlay are drawn.
            if (state != null) {
                val listState = rememberLazyListState()
                LazyColumn(
                    modifier = Modifier
                        .padding(top = pxToDp(SystemBars.statusBarHeight()) + 54.dp)
                        .fillMaxSize()
                        .pullRefresh(state = pullRefreshState),
                    state = listState,
                ) {
                    item(contentType = "Search") {
                        DiscoverSearchBar(
                            data = state,
                            onSearchClick = { openGlobalSearch(it) },
                        )
                    }
                    item(contentType = "greeting") {
                        DiscoverGreeting(
                            data = state,
                            onAvatarClick = { openUserCenter(null) },
                        )
                    }
                    item(contentType = "SearchExtend") {
                        DiscoverEntries(
                            data = state,
                            density = density,
                            onEntryPositioned = { updateGuide(it) },
                        )
                    }
                    // One card row per section, in list order.
                    items(state.sections, contentType = { "sectionCards" }) { section ->
                        DiscoverSectionCards(section = section)
                    }
                    item {
                        DiscoverFooter(
                            data = state,
                            onSearchClick = { openGlobalSearch() },
                        )
                    }
                    item {
                        Spacer(modifier = Modifier.height(36.dp))
                    }
                }
                // Asks the view model for more data when the list nears its end.
                OnLoadMore(listState, onLoadMore = { viewModel.loadMore() })
                // The scroll runs in a coroutine while the flag is reset during composition, which
                // recomposes with false so the scroll is not launched again.
                if (scrollToTopRequested.observeAsState().value == true) {
                    val scope = rememberCoroutineScope()
                    scope.launch {
                        listState.scrollToItem(0)
                    }
                    scrollToTopRequested.value = false
                }
            }

            PullRefreshIndicator(
                refreshing = isRefreshing == true,
                state = pullRefreshState,
                modifier = Modifier.align(Alignment.TopCenter),
                contentColor = colorResource(id = BaseR.color.pbdgreen_04)
            )
            // The overlay is drawn last, so it covers the list and the indicator while a guide is
            // set.
            guideLiveData.observeAsState().value?.also { guide ->
                DiscoverGuideOverlay(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = Color(0xBF000000)),
                    guide = guide,
                    onClick = {
                        shownKeys.add(guide.key)
                        clientTypes.removeAll { key -> key == guide.key }
                        if (clientTypes.isEmpty()) AppPrefs.putBoolean("discoverOnboardingDone", true)
                        when (val target = guide.target) {
                            is ProfileGuideTarget -> {
                                Router.toPersonality(target.profile.id, target.profile.name())
                            }

                            is EntryGuideTarget -> {
                                when (target.entry.clientType) {
                                    "chemistry" -> {
                                        trackEvent("searchBarChemistryClick_v2")
                                        // The source is marked before the sheet opens, so onResume
                                        // on return posts the rating event for it.
                                        InAppRateSheet.markSource("chemistry_h5")
                                        SelectProfileSheet.newInstance("chemistry")
                                            .show(parentFragmentManager, "ChemistrySelectProfile")
                                    }

                                    "music" -> {
                                        trackEvent("searchBarPersonalityClick_v2")
                                        // A null jump link makes the tap only record the event.
                                        target.entry.jumpLink?.let { Router.tryRoute(it) }
                                    }

                                    "growth" -> {
                                        // Marks the rating source before routing, as for
                                        // chemistry, so the sheet can be requested on return.
                                        InAppRateSheet.markSource("personality_h5")
                                        trackEvent("searchBarMbtiClick_v2")
                                        target.entry.jumpLink?.let { Router.tryRoute(it) }
                                    }
                                }
                            }
                        }
                        launchOnView {
                            // Promotes the next queued guide, for example after tapping "music"
                            // the queue is [chemistry, growth] and guideMap["chemistry"] is shown.
                            // A null result, from an empty queue or a key not yet positioned,
                            // removes the overlay.
                            guideLiveData.value = clientTypes.firstOrNull()?.let { guideMap[it] }
                        }
                    }
                )
            }
        }
    }

}
