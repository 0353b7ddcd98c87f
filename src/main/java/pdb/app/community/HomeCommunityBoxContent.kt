/*
 * Draws the community home screen's collapsible header (an optional banner and a horizontal strip
 * of community cards) above a tab row and a swipeable pager. Two shared int states tie the layout
 * together: contentHeight holds the header's measured height, and tabTopY holds the tab column's
 * top position in pixels. The header is shifted by tabTopY minus contentHeight, so it moves in
 * step with the tabs, and NestedScrollHandler is given both states. Banner data comes from
 * CommunityRefresher, and the card list comes from the view model's communities flow.
 */
package pdb.app.community

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.compose.loadFooter
import pdb.app.network.CMSBanner
import pdb.app.repo.community.IRLUserMoreInfoParts
import unnamed.AsyncImages
import unnamed.CommunityRefresher
import kotlinx.coroutines.CoroutineScope
import unnamed.noRippleClickable
import unnamed.openUrl
import unnamed.pxToDp

/**
 * Holds the screen's collaborators, so the composable body needs only the enclosing
 * BoxWithConstraintsScope. invoke lets an instance be called like a composable function.
 */
class HomeCommunityBoxContent(
  private val compose: HomeCommunityTabCompose,
  private val pagerState: PagerState,
  private val tabs: List<String>,
  private val coroutineScope: CoroutineScope,
  private val context: Context
) {
  @Composable
  operator fun invoke(boxScope: BoxWithConstraintsScope) {
    composeContent(boxScope)
  }

  @Composable
  private fun composeContent(boxScope: BoxWithConstraintsScope) {
    val density = LocalDensity.current
    // Only a starting value for use before the header is measured. For example, at density 2.0,
    // 110.dp becomes 220 px.
    fun defaultContentHeight(): Int {
      return with(density) { 110.dp.roundToPx() }
    }

    // Remembered with no key, so it survives recomposition. The onSizeChanged callback below
    // overwrites it with the real height.
    val contentHeight: MutableIntState = remember {
      mutableIntStateOf(defaultContentHeight())
    }

    // Keyed on the header height, so each new measurement creates a fresh state and puts the tabs
    // back directly under a fully shown header. For example, if the header measures 300 px,
    // tabTopY resets to 300.
    val tabTopY: MutableIntState = remember(contentHeight.intValue) {
      mutableIntStateOf(contentHeight.intValue)
    }

    val tabHeight = remember(boxScope.maxHeight, contentHeight.intValue) {
      boxScope.maxHeight - with(density) { contentHeight.intValue.toDp() }
    }
    // The offset is tabTopY minus contentHeight. With contentHeight 300 and tabTopY 300 the offset
    // is 0. If tabTopY drops to 200, the header moves up 100 px, and its bottom edge stays on the
    // tab row's top.
    Column(
      verticalArrangement = Arrangement.spacedBy(16.dp),
      modifier = Modifier
        .offset(y = pxToDp(tabTopY.intValue - contentHeight.intValue))
        .background(colorResource(R.color.content_bg))
        .onSizeChanged {
          // Writing the measured height here re-keys tabTopY and the scroll handler below.
          contentHeight.intValue = it.height
        },
      horizontalAlignment = Alignment.Start
    ) {
      // Reading the collected state makes this block recompose whenever the banner changes.
      val bannerState by CommunityRefresher.banners.bannerState().collectAsState()
      val bannerInfo = bannerState.value
      // 如果要展示banner
      if (bannerInfo != null && bannerInfo.isActive) {
        Spacer(Modifier.height(0.5.dp))
        // The whole banner area is tappable, not just its text.
        Box(Modifier
          .padding(horizontal = 16.dp)
          .fillMaxWidth()
          .defaultMinSize(minHeight = 57.dp)
          .noRippleClickable {
            openBanner(compose)
          }) {
          // The model is null when the banner has no background image. The default banner drawable
          // is shown while the image loads and when loading fails.
          AsyncImages.load(
            model = bannerInfo.backgroundImage?.picURL,
            contentDescription = "",
            modifier = Modifier
              .defaultMinSize(minHeight = 57.dp)
              .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop,
            placeholder = painterResource(R.drawable.bg_default_banner_svg),
            errorPlaceholder = painterResource(R.drawable.bg_default_banner_svg)
          )
          Column(
            Modifier
              .align(Alignment.Center)
              .padding(horizontal = 24.dp, vertical = 10.dp)
          ) {
            bannerInfo.title?.let {
              Text(
                text = it,
                style = TextStyle(
                  fontSize = 16.sp,
                  lineHeight = 20.8.sp,
                  fontWeight = FontWeight(500),
                  color = Color(0xE5FFFFFF),
                  textAlign = TextAlign.Center,
                  letterSpacing = 0.64.sp,

                  ),
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally)
              )
            }
            bannerInfo.content?.let {
              Text(
                text = it,
                modifier = Modifier.align(alignment = Alignment.CenterHorizontally),
                style = TextStyle(
                  fontSize = 12.sp,
                  lineHeight = 15.6.sp,
                  fontWeight = FontWeight(400),
                  color = Color(0x66FFFFFF),
                  textAlign = TextAlign.Center,
                  letterSpacing = 0.48.sp
                )
              )
            }
          }
          // The close icon appears only for closable banners. Tapping it removes the banner by the
          // current user's id.
          if (bannerInfo.canClose) {
            Image(
              painter = painterResource(R.drawable.ic_close_24),
              contentDescription = "",
              modifier = Modifier
                .align(Alignment.CenterEnd)
                .size(20.dp)
                .noRippleClickable { dismissBanner(bannerInfo) },
              colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.1f))
            )
          }
        }
      }
      Box(
        modifier = Modifier
      ) {
        Spacer(Modifier.height(16.dp))
        // The State object itself is passed down, and its value is read inside the LazyRow
        // content.
        val communityCardData = compose.viewModel.communities.collectAsState()
        val lazyListState = rememberLazyListState()
        LazyRow(
          modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
          state = lazyListState,
          horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
          populateLazyRow(communityCardData, compose, this@LazyRow)
        }
        // The list's load-more callback is wired to the view model's refresh().
        lazyListState.loadFooter(onLoadMore = { refreshCommunity(compose) })
        Spacer(Modifier.height(16.dp))
      }
    }
    // The tab column sits tabTopY pixels from the top, which starts it right below the header.
    Column(
      modifier = Modifier
        .offset(y = pxToDp(tabTopY.intValue))
        .nestedScroll(remember(contentHeight.intValue, tabTopY.intValue) {
          NestedScrollHandler(tabTopY, contentHeight)
        })
    ) {
      // The selected tab follows the pager's current page.
      ScrollableTabRow(
        pagerState.currentPage,
        modifier = Modifier
          .background(colorResource(R.color.content_bg))
          .align(Alignment.Start),
        containerColor = Color.Transparent,
        edgePadding = 0.dp,
        indicator = { tabPositions ->
          TabIndicatorDrawer(pagerState).drawSelectedIndicator(tabPositions)
        },
        divider = {}
      ) {
        TabsContent(tabs, pagerState, coroutineScope, compose).renderTabs()
      }

      // The labels are loaded once and shared by every pager page.
      val infoLabels = remember { IRLUserMoreInfoParts.parts.load(context) }
      HorizontalPager(pagerState) { page ->
        HomeCommunityPagerContent(compose, infoLabels)(this, page)
      }
    }
  }

  /**
   * The banner is re-read at tap time rather than taken from the composed value. An in-app route
   * is tried first, and the target link is opened as a URL only when Router.tryRoute returns
   * false. When no banner is present, nothing happens.
   */
  private fun openBanner(compose: HomeCommunityTabCompose) {
    val banner = CommunityRefresher.banners.bannerState().value.value
    if (banner != null && !Router.tryRoute(banner.targetLink)) {
      openUrl(compose.requireContext(), banner.targetLink)
    }
  }

  /**
   * The close is recorded per user id and banner id.
   */
  private fun dismissBanner(banner: CMSBanner) {
    CommunityRefresher.banners.closeBanner(UserContext.get().userId(), banner.id)
  }

  private fun refreshCommunity(compose: HomeCommunityTabCompose) {
    compose.viewModel.refresh()
  }

  private fun populateLazyRow(
    communityCardData: State<List<CardDataBase<CommunityCardItem>?>>,
    compose: HomeCommunityTabCompose,
    lazyListScope: LazyListScope
  ) {
    // This empty leading item takes no width, but the row's 16.dp spacing still puts a gap before
    // the first card.
    lazyListScope.item {}
    val cards = communityCardData.value
    // One slot is created per list entry, nulls included. Item keys are left null, so items are
    // identified by position, and content types come from the lookup built with NullPageKey.
    lazyListScope.items(
      cards.size,
      null,
      PagerItemContentTypeLookup(NullPageKey, cards)
    ) {
      PagerItemContent(cards, compose).renderItem(it)
    }
    // The loading indicator is always the last item, after every card.
    lazyListScope.item {
      LoadingIndicatorItem(compose).renderLoading(this)
    }
  }
}
