/*
 * Builds a Jetpack Compose premium-subscription screen. It layers a full-screen background image,
 * a content column and a fading leave-confirmation overlay. The column holds a top bar, a
 * scrolling area with an optional offer badge and a pager of premium features, a horizontal row of
 * plan cards with a load-state view over it, a note, a pulsing continue button, a hint and two
 * legal links. Everything shown is read from a PremiumState, and every user action leaves through
 * a callback, so plan selection and popup visibility change only when the caller passes in a
 * changed state. PremiumItemsPager reports the item on the visible page, and PremiumPlan reports
 * the tapped PurchaseRecord through onPlanClick.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.router.Router
import pdb.app.billing.PremiumItem
import pdb.app.billing.R.drawable
import pdb.app.wording.R.string

/**
 * Draws the leave-confirmation card: a header, a title, a message and two buttons, wired to onStay
 * and onLeave. The caller's modifier supplies the card background and padding. The column aligns
 * children to Start, but every text fills the width and centers itself, so the content still
 * appears centered.
 */
@Composable
fun LeavePopup(
        modifier: Modifier,
        onStay: () -> Unit,
        onLeave: () -> Unit
) {
    // Reads the theme colors once from the LocalAppColors composition local, so both the gradients
    // and the text colors below use the same palette.
    val colors = LocalAppColors.current
    // Uses the same three premium stops as the title in the BillPremiumScreen top bar. Here the
    // gradient is applied as a text brush, so it colors the glyphs rather than a background.
    val brushPremium: Brush = Brush.horizontalGradient(
            colors = listOf(
                    colors.premiumGradientStart(),
                    colors.premiumGradientCenter(),
                    colors.premiumGradientEnd()
            )
    )
    // Fills the Stay button. The button's own container is transparent, so this gradient, drawn by
    // the background modifier, is what shows.
    val brushStay: Brush = Brush.horizontalGradient(
            colors = listOf(
                    PlanColors.accentStart(),
                    PlanColors.accentEnd()
            )
    )
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // The header row is centered with align even though the parent column aligns its children
        // to Start.
        Row(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // FillBounds stretches the drawable to the 20dp square whatever its own aspect ratio.
            Image(
                    modifier = Modifier
                            .size(20.dp)
                            .align(Alignment.CenterVertically),
                    painter = painterResource(id = drawable.ic_moon),
                    contentDescription = "moon",
                    contentScale = ContentScale.FillBounds,
            )
            Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    text = stringResource(id = string.premium),
                    style = TextStyle(
                            brush = brushPremium,
                            fontSize = 17.39.sp,
                            lineHeight = 24.35.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.52.sp,
                    ),
            )
        }
        // The 32dp top padding separates the title from the header row.
        Text(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp),
                text = stringResource(id = string.premium_leave_popup_title),
                style = TextStyle(
                        color = colors.foreground(),
                        fontSize = 20.sp,
                        lineHeight = 28.sp,
                        fontWeight = FontWeight(600),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.6.sp,
                ),
        )
        Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(id = string.premium_leave_popup_content),
                style = TextStyle(
                        color = colors.foreground(),
                        fontSize = 14.sp,
                        lineHeight = 19.6.sp,
                        fontWeight = FontWeight(400),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.42.sp,
                ),
        )
        // Padding comes before background in the chain, so the gradient starts below the 32dp gap
        // instead of filling it. RoundedCornerShape(50) means 50 percent corners, giving a pill.
        // The same shape is passed to the Button so its ripple matches the gradient.
        Button(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp)
                        .background(
                                brush = brushStay,
                                shape = RoundedCornerShape(50)
                        ),
                onClick = onStay,
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                ),
                contentPadding = PaddingValues(16.dp),
        ) {
            // Fixed white, not a theme color, because this text always sits on the accent
            // gradient.
            val colorStayText = Color.White
            Text(
                    text = stringResource(id = string.stay),
                    style = TextStyle(
                            color = colorStayText,
                            fontSize = 16.sp,
                            lineHeight = 22.4.sp,
                            fontWeight = FontWeight(600),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.48.sp,
                    ),
            )
        }
        // The Leave button has no gradient and a transparent container, so only its themed text is
        // visible, 4dp below Stay.
        Button(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp),
                onClick = onLeave,
                shape = RoundedCornerShape(50),
                colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                ),
                contentPadding = PaddingValues(16.dp),
        ) {
            Text(
                    text = stringResource(id = string.leave),
                    style = TextStyle(
                            color = colors.foreground(),
                            fontSize = 16.sp,
                            lineHeight = 22.4.sp,
                            fontWeight = FontWeight(600),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.48.sp,
                    ),
            )
        }
    }
}

/**
 * Renders one feature page: an icon, a bold title from premiumItem.content and a description. The
 * 56dp side padding narrows the text block within the pager width.
 */
@Composable
fun PremiumItemContent(premiumItem: PremiumItem) {
    Column(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 56.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Prefers resIcon when it is non-null and otherwise loads icon. With resIcon only the
        // height is fixed at 80dp, so the width follows the image's proportions. With icon the
        // image is forced into an 80dp square.
        AsyncImage(
                model = premiumItem.resIcon ?: premiumItem.icon,
                contentDescription = "",
                modifier = Modifier
                        .then(if (premiumItem.resIcon != null) Modifier.height(80.dp) else Modifier.size(80.dp))
                        .align(Alignment.CenterHorizontally),
        )
        Text(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                text = premiumItem.content,
                style = TextStyle(
                        color = LocalAppColors.current.foreground(),
                        fontSize = 20.sp,
                        lineHeight = 28.sp,
                        fontWeight = FontWeight(600),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.6.sp,
                ),
        )
        // The 50dp minimum height means a short description still reserves that much space under
        // the title.
        Text(
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 4.dp)
                        .defaultMinSize(minHeight = 50.dp),
                text = premiumItem.description,
                style = TextStyle(
                        color = LocalAppColors.current.foreground(),
                        fontSize = 14.sp,
                        lineHeight = 19.6.sp,
                        fontWeight = FontWeight(400),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.42.sp,
                ),
        )
    }
}

/**
 * Shows the premium items in a horizontal pager with a page indicator beneath it. It reports
 * whichever item lands on the current page. The items come from state.items() on every read, so
 * page content follows the current list.
 */
@Composable
fun PremiumItemsPager(
        modifier: Modifier,
        state: PremiumState,
        onPremiumItemSelected: (PremiumItem) -> Unit,
) {
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // initialPage is taken from selectedItemIndex() only when the pager state is first
        // created. Later changes to that index do not move the pager. The pageCount lambda is
        // re-read, so the count tracks items().size, and an empty list gives zero pages.
        val pagerState: PagerState = rememberPagerState(
                initialPage = state.selectedItemIndex(),
                pageCount = {
                    state.items().size
                }
        )
        HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth()
        ) { page ->
            val item: PremiumItem = state.items().getOrNull(index = page) ?: return@HorizontalPager
            // Each page is laid out by PremiumItemContent.
            PremiumItemContent(premiumItem = item)
        }
        Box(
                modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(top = 16.dp),
                contentAlignment = Alignment.TopStart
        ) {
            // Passes the page count, the current page, two dp values converted to pixels, and the
            // foreground color at full and at 30 percent alpha.
            PagerIndicator(
                    state.items().size,
                    pagerState.currentPage,
                    dpToPx(4),
                    dpToPx(8),
                    LocalAppColors.current.foreground(),
                    LocalAppColors.current.foreground().copy(alpha = 0.3f)
            )
        }
        // Reports the item shown on the current page
        LaunchedEffect(key1 = pagerState.currentPage) {
            // Also runs on first composition, so the initial page is reported without a swipe.
            // With an empty list getOrNull returns null and nothing is reported. The effect
            // restarts only when currentPage changes.
            val item: PremiumItem = state.items().getOrNull(index = pagerState.currentPage) ?: return@LaunchedEffect
            onPremiumItemSelected(item)
        }
        // A fixed 60dp gap closes the pager block inside the scroll area.
        Spacer(modifier = Modifier.height(60.dp))
    }
}

/**
 * Draws one selectable plan card: a period name, a price line, an optional per-day line when
 * isAnnual is set, and a discount badge. An optional label can float over the card's top edge. The
 * outer Box lets Label overlap the column, and the column's 10dp top padding leaves room for it.
 */
@Composable
fun PremiumPlan(
        product: PurchaseRecord,
        isSelected: Boolean,
        isAnnual: Boolean = false,
        onClick: (PurchaseRecord) -> Unit
) {
    // Card width in pixels: the screen width minus 88dp, split three ways with integer division.
    // For a 1080px screen at density 3, 88dp is 264px, so (1080 - 264) / 3 = 272px. The value is
    // remembered with no keys, so it is computed once when the card enters composition.
    val singleWidth: Int = remember { (screenWidthPx() - dpToPx(88)) / 3 }
    val colors = LocalAppColors.current
    // A tap anywhere on the card passes this card's product to onClick.
    Box(
            modifier = Modifier
                    .simpleClickable { premiumPlanClick(onClick, product) }
    ) {
        // Modifier order matters here. The 10dp top padding lies outside the border. The border
        // and the translucent background share the 12dp shape, and the final 8dp padding is inside
        // them. A selected card gets a 2dp full-foreground border; an unselected one gets 1dp at
        // 30 percent alpha.
        Column(
                modifier = Modifier
                        .width(pxToDp(singleWidth))
                        .padding(top = 10.dp)
                        .then(
                                if (isSelected) Modifier.border(
                                        width = 2.dp,
                                        color = colors.foreground(),
                                        shape = RoundedCornerShape(12.dp)
                                )
                                else Modifier.border(
                                        width = 1.dp,
                                        color = colors.foreground().copy(alpha = 0.3f),
                                        shape = RoundedCornerShape(12.dp)
                                )
                        )
                        .background(
                                color = colors.background().copy(alpha = 0.1f),
                                shape = RoundedCornerShape(12.dp)
                        )
                        .padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // A 14dp spacer at the top of the card's inner content.
            Spacer(modifier = Modifier.height(14.dp))
            // The context is captured here and used inside the remember blocks below to resolve
            // strings with arguments.
            val context = LocalContext.current
            // The period name is recomputed only when product changes. The branch order matters,
            // because the single-week case must be tested before the general week count.
            val text = remember(product) {
                when {
                    // For example, 0 months and 1 week gives the capitalized weekly string.
                    product.months() == 0 && product.weeks() == 1 ->
                        context.getString(string.weekly).capitalizeFirst(currentLocale())
                    // For example, 0 months and 2 weeks gives "2-" followed by the capitalized
                    // weekly string. 0 weeks also lands here and gives "0-".
                    product.months() == 0 ->
                        "${product.weeks()}-${context.getString(string.weekly).capitalizeFirst(currentLocale())}"
                    // Exactly one month uses the monthly string.
                    product.months() == 1 -> context.getString(string.monthly)
                    // Exactly twelve months uses the yearly string. Any other count, such as 3,
                    // fills x_Monthly with "3".
                    product.months() == 12 -> context.getString(string.yearly)
                    else -> context.getString(string.x_Monthly, "${product.months()}")
                }
            }
            // One line only; basicMarquee scrolls the text when it is wider than the card.
            Text(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                            .basicMarquee(),
                    text = text,
                    maxLines = 1,
                    style = TextStyle(
                            color = colors.foreground(),
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.24.sp,
                    ),
            )
            // Keyed on both product and isAnnual. Annual cards show the full priceText().
            // Otherwise the price is normalized per week or per month, prefixed with the currency
            // symbol, or with nothing when that symbol is null.
            val monthPrice: String = remember(product, isAnnual) {
                if (isAnnual) {
                    // The annual branch shows the product's full price text as it stands.
                    product.priceText()
                } else {
                    // A 'W' period unit shows the price for 7 days in the premium_wk_price format.
                    // Any other unit shows monthlyPrice() in the premium_mth_price format.
                    if (product.periodUnit() == 'W') {
                        context.getString(
                                string.premium_wk_price, (product.currencySymbol() ?: "") + product.pricePerDays(7)
                        )
                    } else {
                        context.getString(
                                string.premium_mth_price, (product.currencySymbol() ?: "") + product.monthlyPrice()
                        )
                    }
                }
            }
            // Int.MAX_VALUE iterations keep the marquee looping. The period name above uses
            // basicMarquee's default iteration count.
            Text(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp)
                            .basicMarquee(iterations = Int.MAX_VALUE),
                    text = monthPrice,
                    maxLines = 1,
                    style = TextStyle(
                            color = colors.foreground(),
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp,
                            fontWeight = FontWeight(600),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.42.sp,
                    ),
            )
            // BillPremiumScreen does not pass isAnnual, so the cards it builds take the false
            // default and skip this per-day line.
            if (isAnnual) {
                // Keyed on price and currency symbol rather than on the whole product, so a new
                // product with the same price and symbol reuses the cached text.
                val dayPrice: String = remember(product.price(), product.currencySymbol()) {
                    context.getString(
                            string.premium_price_by_day, (product.currencySymbol() ?: "") + product.dailyPrice()
                    )
                }
                Text(
                        modifier = Modifier
                                .padding(top = 4.dp)
                                .fillMaxWidth()
                                .basicMarquee(iterations = Int.MAX_VALUE),
                        text = dayPrice,
                        maxLines = 1,
                        style = TextStyle(
                                color = PlanColors.dailyPriceColor(),
                                fontSize = 12.sp,
                                lineHeight = 16.8.sp,
                                fontWeight = FontWeight(400),
                                textAlign = TextAlign.Center,
                                letterSpacing = 0.24.sp,
                        ),
                )
            }
            // The badge stays in the layout even with no discount. Alpha 0 only hides it, so every
            // card keeps the same height. When selected, the badge gets a filled discount-color
            // background and dark text; otherwise the text itself takes the discount color on a
            // transparent background.
            Box(
                    modifier = Modifier
                            .padding(top = 12.dp)
                            .align(Alignment.CenterHorizontally)
                            .alpha(if (product.discountPercent() > 0) 1f else 0f)
                            .background(
                                    color = if (isSelected) PlanColors.discountBadgeColor() else Color.Transparent,
                                    shape = RoundedCornerShape(4.dp)
                            )
                            .padding(
                                    horizontal = 4.dp,
                                    vertical = 3.dp
                            )
            ) {
                // The string is built even when the badge is hidden at alpha 0.
                val discountText: String = remember(product) {
                    context.getString(string.billing_plan_off, product.discountPercent())
                }
                Text(
                        text = discountText,
                        style = TextStyle(
                                color = if (isSelected) Color(0xE5000000) else PlanColors.discountBadgeColor(),
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(600),
                                textAlign = TextAlign.Center,
                                letterSpacing = 0.3.sp,
                        ),
                )
            }
            // A 24dp bottom spacer closes the card content.
            Spacer(modifier = Modifier.height(24.dp))
        }
        // A non-empty label() appears only on the selected card. When label() is null or empty, an
        // isPopular() product shows the uppercase popular string whether or not it is selected.
        // Either label is capped at the card width.
        val labelText = product.label()
        if (!labelText.isNullOrEmpty()) {
            if (isSelected) {
                Label(
                        label = labelText,
                        width = pxToDp(singleWidth)
                )
            }
        } else if (product.isPopular()) {
            Label(
                    label = stringResource(id = string.premium_popular).uppercase(),
                    width = pxToDp(singleWidth)
            )
        }
    }
}

/**
 * Forwards the tap to onClick with this card's product.
 */
private fun premiumPlanClick(onClick: (PurchaseRecord) -> Unit, product: PurchaseRecord) {
    onClick(product)
}

/**
 * Assembles the whole premium screen from state. Every interaction is delegated to a callback:
 * closing, help, choosing a plan, continuing, reloading the plans, page changes in the feature
 * pager, and the two popup choices.
 */
@Composable
fun BillPremiumScreen(
        modifier: Modifier,
        state: PremiumState,
        onPlanClick: (PurchaseRecord) -> Unit,
        onContinueClick: () -> Unit,
        onCloseClick: () -> Unit,
        onQuestionClick: () -> Unit,
        onRequestReload: () -> Unit,
        onPremiumItemSelected: (PremiumItem) -> Unit,
        onPopupStay: () -> Unit,
        onPopupLeave: () -> Unit,
) {
    // Reads the theme colors once for the top bar, the texts and the links.
    val colors = LocalAppColors.current
    // Children of this Box draw in order, so the background image sits beneath the content and the
    // popup overlay sits above both.
    Box(
            modifier = modifier,
    ) {
        // Crop fills the whole screen with the background image, trimming its edges rather than
        // leaving bars.
        Image(
                modifier = Modifier.fillMaxSize(),
                painter = painterResource(id = drawable.img_premium_bg),
                contentDescription = "premium_bg",
                contentScale = ContentScale.Crop,
        )

        // The status-bar height and the navigation-bar height from state are both in pixels. They
        // are converted to dp and added to fixed margins, 8dp at the top and 36dp at the bottom,
        // so content clears the system bars.
        Column(
                modifier = Modifier
                        .fillMaxSize()
                        .padding(
                                top = pxToDp(SystemBars.statusBarHeight()) + 8.dp,
                                bottom = 36.dp + pxToDp(state.navigationBarHeight())
                        ),
        ) {
            // Close icon, a weighted spacer, the title, a weighted spacer, then the help icon. The
            // two equal weights center the title between two 32dp icons.
            Row(
                    modifier = Modifier
                            .padding(
                                    horizontal = 16.dp,
                                    vertical = 6.dp
                            ),
            ) {
                // simpleClickable comes before size and padding, so the whole 32dp square is
                // tappable while the icon draws inside a 4dp inset.
                Image(
                        modifier = Modifier
                                .simpleClickable(onCloseClick)
                                .size(32.dp)
                                .padding(4.dp),
                        painter = painterResource(id = pdb.app.base.R.drawable.ic_close_24),
                        contentDescription = "close",
                        colorFilter = ColorFilter.tint(colors.foreground().copy(alpha = 0.6f)),
                        contentScale = ContentScale.FillBounds,
                )
                // This spacer and the one after the title split the free width equally, which
                // centers the title.
                Spacer(modifier = Modifier.weight(1f))
                Row(
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Unlike the icon in LeavePopup, this moon image keeps its intrinsic size.
                    Image(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            painter = painterResource(id = drawable.ic_moon),
                            contentDescription = "moon",
                    )
                    // The title is drawn with the same three-stop premium gradient used in
                    // LeavePopup, at a larger size.
                    Text(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            text = stringResource(id = string.premium),
                            style = TextStyle(
                                    brush = Brush.horizontalGradient(
                                            colors = listOf(
                                                    colors.premiumGradientStart(),
                                                    colors.premiumGradientCenter(),
                                                    colors.premiumGradientEnd()
                                            )
                                    ),
                                    fontSize = 20.sp,
                                    lineHeight = 28.sp,
                                    fontWeight = FontWeight(600),
                                    letterSpacing = 0.6.sp,
                            ),
                    )
                }
                // The second weighted spacer, matching the first.
                Spacer(modifier = Modifier.weight(1f))
                // Mirrors the close button: a 32dp tap target, a 4dp inset and a 60 percent
                // foreground tint.
                Image(
                        modifier = Modifier
                                .simpleClickable(onQuestionClick)
                                .size(32.dp)
                                .padding(4.dp),
                        painter = painterResource(id = pdb.app.base.R.drawable.ic_question),
                        contentDescription = "help",
                        colorFilter = ColorFilter.tint(colors.foreground().copy(alpha = 0.6f)),
                        contentScale = ContentScale.FillBounds,
                )
            }

            // weight(1f) gives the scroll area only the height left after the top bar and the
            // fixed bottom sections. On short screens the features scroll instead of pushing the
            // plans off-screen.
            Box(
                    modifier = Modifier.weight(1f)
            ) {
                Column(
                        modifier = Modifier
                                .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                ) {
                    // The badge box reserves 88dp. The badge is pinned to its top center and
                    // shifted 30dp upward, so it extends above the box toward the top bar.
                    if (state.showOfferBadge()) {
                        Box(
                                modifier = Modifier
                                        .fillMaxWidth()
                                        .height(88.dp),
                                contentAlignment = Alignment.TopStart
                        ) {
                            // OfferBadge takes its text from state and the foreground color at 60
                            // percent alpha.
                            OfferBadge(
                                    Modifier
                                            .align(Alignment.TopCenter)
                                            .offset(y = (-30).dp),
                                    state.offerBadgeText(),
                                    colors.foreground().copy(alpha = 0.6f),
                            )
                        }
                    }

                    // The pager reports page changes straight to onPremiumItemSelected.
                    PremiumItemsPager(
                            modifier = Modifier.fillMaxWidth(),
                            state = state,
                            onPremiumItemSelected = onPremiumItemSelected
                    )
                }
            }

            // The 141dp minimum height keeps the area's size while the plan list is empty.
            // LoadStateView is centered over the same area as the LazyRow.
            Box(
                    modifier = Modifier
                            .defaultMinSize(minHeight = 141.dp),
                    contentAlignment = Alignment.TopStart
            ) {
                // The 32dp bottom padding separates the cards from the plan note.
                LazyRow(
                        modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // This 4dp leading item plus the 12dp arrangement gap places the first card
                    // 16dp from the left edge; the trailing item does the same at the end.
                    item { Spacer(modifier = Modifier.width(4.dp)) }
                    // Selection is decided by equality with state.selectedPlan(), so any record
                    // equal to it is drawn as selected. Tapping a card only calls onPlanClick.
                    items(state.plans()) { product ->
                        PremiumPlan(
                                product = product,
                                isSelected = product == state.selectedPlan(),
                                onClick = onPlanClick
                        )
                    }
                    // The trailing 4dp item mirrors the leading one at the end of the row.
                    item { Spacer(modifier = Modifier.width(4.dp)) }
                }
                // Receives the plans' load state and onRequestReload.
                LoadStateView(
                        Modifier.align(Alignment.Center),
                        state.plansLoadState(),
                        onRequestReload
                )
            }

            // A null planNote becomes an empty AnnotatedString, so the Text still takes one line
            // plus its padding and the layout below does not shift.
            Text(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                    start = 32.dp,
                                    end = 32.dp,
                                    bottom = 12.dp
                            ),
                    text = state.planNote() ?: AnnotatedString(""),
                    style = TextStyle(
                            color = colors.foreground(),
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.42.sp,
                    ),
            )

            // A null continueText falls back to the common continue string inside ContinueButton.
            // The purchase state controls its loading indicator.
            ContinueButton(
                    text = state.continueText(),
                    state = state.purchaseState(),
                    onContinueClick = onContinueClick
            )

            // A fixed hint string sits under the continue button in small, muted text.
            Text(
                    modifier = Modifier
                            .padding(
                                    start = 32.dp,
                                    end = 32.dp,
                                    bottom = 12.dp
                            )
                            .align(Alignment.CenterHorizontally),
                    text = stringResource(id = string.billing_plan_hint_v3),
                    style = TextStyle(
                            color = colors.foreground().copy(alpha = 0.6f),
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.3.sp,
                    ),
            )

            // The links are 32dp apart and centered; each opens its page through Router.
            Row(
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
            ) {
                // Tapping opens the terms of service through openTerms.
                Text(
                        modifier = Modifier.simpleClickable { openTerms() },
                        text = stringResource(id = string.setting_terms_of_service),
                        style = TextStyle(
                                color = colors.foreground().copy(alpha = 0.6f),
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(400),
                                textAlign = TextAlign.Center,
                                textDecoration = TextDecoration.Underline,
                                letterSpacing = 0.3.sp,
                        ),
                )
                // Tapping opens the privacy policy through openPrivacy.
                Text(
                        modifier = Modifier.simpleClickable { openPrivacy() },
                        text = stringResource(id = string.setting_privacy_policy),
                        style = TextStyle(
                                color = colors.foreground().copy(alpha = 0.6f),
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(400),
                                textAlign = TextAlign.Center,
                                textDecoration = TextDecoration.Underline,
                                letterSpacing = 0.3.sp,
                        ),
                )
            }
        }

        // The overlay fades in and out, driven only by state.showLeavePopup(); this screen never
        // toggles it.
        AnimatedVisibility(
                modifier = Modifier.fillMaxSize(),
                visible = state.showLeavePopup(),
                enter = fadeIn(),
                exit = fadeOut(),
        ) {
            // The overlay fills the screen and dims everything under it with the overlay color at
            // 60 percent alpha.
            Box(
                    modifier = Modifier
                            .fillMaxSize()
                            // Swallows taps so the screen below stays inert
                            .simpleClickable {}
                            .background(color = LocalAppColors.current.overlay().copy(alpha = 0.6f)),
                    contentAlignment = Alignment.TopStart
            ) {
                // The chain builds the card in order: a 32dp margin from the screen edges, then a
                // rounded background, then 24dp horizontal and 32dp vertical inner padding.
                LeavePopup(
                        modifier = Modifier
                                .align(Alignment.Center)
                                .padding(32.dp)
                                .background(
                                        color = LocalAppColors.current.background(),
                                        shape = RoundedCornerShape(16.dp)
                                )
                                .padding(
                                        horizontal = 24.dp,
                                        vertical = 32.dp
                                ),
                        onStay = onPopupStay,
                        onLeave = onPopupLeave,
                )
            }
        }
    }
}

/**
 * Asks Router.tryRoute to open the fixed terms-of-service web address.
 */
private fun openTerms() {
    Router.tryRoute("https://www.product.example/terms.php")
}

/**
 * Asks Router.tryRoute to open the fixed privacy-policy web address.
 */
private fun openPrivacy() {
    Router.tryRoute("https://www.product.example/privacy.php")
}

/**
 * Draws the continue button with a halo that pulses and fades behind it. A loading indicator is
 * overlaid when state is LOADING. A null text falls back to the common continue string.
 */
@Composable
fun ContinueButton(
        text: String?,
        state: ListState,
        onContinueClick: () -> Unit
) {
    Box(
            modifier = Modifier
                    .fillMaxWidth(),
            contentAlignment = Alignment.TopStart
    ) {
        // One infinite transition drives all three values with identical specs, so they stay in
        // step. Each cycle waits 500ms, animates for 1500ms, then restarts from the initial
        // values.
        val infiniteTransition: InfiniteTransition = rememberInfiniteTransition(label = "loop")
        // Over one cycle the halo widens from 1x to 1.2x.
        val scaleX by infiniteTransition.animateFloat(
                initialValue = 1f,
                targetValue = 1.2f,
                animationSpec = infiniteRepeatable(
                        animation = tween(1500, delayMillis = 500),
                        repeatMode = RepeatMode.Restart
                ),
                label = "scale"
        )
        // The height grows further than the width, from 1x to 1.6x, so the halo spreads more
        // vertically.
        val scaleY by infiniteTransition.animateFloat(
                initialValue = 1f,
                targetValue = 1.6f,
                animationSpec = infiniteRepeatable(
                        animation = tween(1500, delayMillis = 500),
                        repeatMode = RepeatMode.Restart
                ),
                label = "scaleY"
        )
        // At the same time the halo fades from alpha 0.5 to 0, so it vanishes just as it reaches
        // full size before jumping back.
        val alpha by infiniteTransition.animateFloat(
                initialValue = 0.5f,
                targetValue = 0f,
                animationSpec = infiniteRepeatable(
                        animation = tween(1500, delayMillis = 500),
                        repeatMode = RepeatMode.Restart
                ),
                label = "alpha"
        )
        // The same color fills the button and, through the alpha above, the halo.
        val flashColor: Color = LocalAppColors.current.foreground()
        // RoundedCornerShape(50) gives the button a pill shape.
        val flashShape = RoundedCornerShape(50)
        // Pulsing, fading halo drawn behind the button
        val flash: Modifier = Modifier.drawWithContent {
            scale(scaleX = scaleX, scaleY = scaleY, pivot = center) {
                drawRoundRect(
                        color = flashColor.copy(alpha = alpha),
                        cornerRadius = CornerRadius(size.height / 2, size.height / 2),
                )
            }
            drawContent()
        }
        // The flash modifier comes after the side padding and the 48dp minimum height, so the halo
        // is sized to the button itself, not to the 32dp margins.
        Button(
                modifier = Modifier
                        .padding(
                                start = 32.dp,
                                end = 32.dp,
                                bottom = 12.dp
                        )
                        .defaultMinSize(minHeight = 48.dp)
                        .then(flash),
                onClick = onContinueClick,
                shape = flashShape,
                colors = ButtonDefaults.buttonColors(
                        containerColor = flashColor,
                        disabledContentColor = flashColor.copy(alpha = 0.5f)
                ),
                contentPadding = PaddingValues(
                        horizontal = 24.dp,
                        vertical = 13.dp
                ),
        ) {
            // The text color is the theme's onForeground, which contrasts with the
            // foreground-colored container.
            Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = text ?: stringResource(id = string.common_continue),
                    style = TextStyle(
                            color = LocalAppColors.current.onForeground(),
                            fontSize = 16.sp,
                            lineHeight = 22.4.sp,
                            fontWeight = FontWeight(600),
                            textAlign = TextAlign.Center,
                            letterSpacing = 0.48.sp,
                    ),
            )
        }
        // While the purchase is LOADING, the indicator is drawn centered on top of the button,
        // whose text stays beneath it.
        if (state == ListState.LOADING) {
            LoadingIndicator(
                    Modifier.align(Alignment.Center),
                    LocalAppColors.current.onForeground()
            )
        }
    }
}

/**
 * Draws a small gradient tag pinned to the top center of the enclosing Box and capped at the given
 * width. In PremiumPlan it straddles the card's top edge. The gradient runs from accentEnd to
 * accentStart, the reverse of the Stay button in LeavePopup.
 */
@Composable
fun BoxScope.Label(label: String, width: Dp) {
    Box(
            modifier = Modifier
                    .align(Alignment.TopCenter)
                    .widthIn(max = width)
                    .background(
                            brush = Brush.horizontalGradient(
                                    colors = listOf(
                                            PlanColors.accentEnd(),
                                            PlanColors.accentStart()
                                    )
                            ),
                            shape = RoundedCornerShape(4.dp)
                    )
                    .padding(
                            horizontal = 4.dp,
                            vertical = 3.dp
                    ),
            contentAlignment = Alignment.TopStart,
    ) {
        // With one line and a width cap, basicMarquee scrolls a label that is longer than the
        // card.
        Text(
                modifier = Modifier.basicMarquee(),
                text = label,
                style = TextStyle(
                        color = Color.White,
                        fontSize = 10.sp,
                        lineHeight = 14.sp,
                        fontWeight = FontWeight(600),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.3.sp,
                ),
                maxLines = 1,
        )
    }
}
