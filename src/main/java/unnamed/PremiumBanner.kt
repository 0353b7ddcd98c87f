/*
 * Draws a tappable premium strip made of a gradient badge and a line of text whose wording,
 * colours and background come from PremiumBannerData and the PremiumType of the screen. The data
 * is sorted into four cases. An expiring subscription shows a renewal notice. An active offer
 * shows offer wording. A pro user gets a fixed "unlocked" line. Anyone else gets a randomly chosen
 * pitch. Tapping calls routeToPremium with a coroutine scope owned by the composition. It opens
 * the premium page with a product id for the type, or for an expiring pro user starts a purchase
 * with the current one.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pdb.app.base.R as BaseR
import pdb.app.base.router.Router
import pdb.app.billing.Billing
import pdb.app.billing.ByPremiumID
import pdb.app.billing.PremiumNoAD
import pdb.app.billing.PremiumPowerPDBServer
import pdb.app.billing.PremiumVisitor
import pdb.app.repo.user.PremiumBannerData
import pdb.app.wording.R as WordingR

/**
 * Small inline tag pairing a 12dp icon with the "premium" word, used at the start of every
 * PremiumBanner row.
 */
@Composable
fun PremiumBadge(
    modifier: Modifier = Modifier
) {
    // The padding is chained after the caller's modifier, so anything the caller passes, such as
    // an alignment, applies outside this half-dp inset.
    Row (
        modifier = modifier.padding(start = 2.dp, end = 2.dp, top = 0.5.dp, bottom = 0.5.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top
    ) {
        Image(
            painter = painterResource(BaseR.drawable.ic_premium_badge_v2),
            contentDescription = "",
            modifier = Modifier
                .size(12.dp)
                .align(Alignment.CenterVertically),
            contentScale = ContentScale.FillBounds
        )
        // The brush in TextStyle paints the glyphs themselves with a three-stop gradient instead
        // of a solid colour.
        Text(
            text = stringResource(WordingR.string.premium),
            modifier = Modifier.align(Alignment.CenterVertically),
            style = TextStyle(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0xFFF2C44E), Color(0xFFEDAED9), Color(0xFFA798EF))
                ),
                fontSize = 8.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.24.sp,
                lineHeight = 11.2.sp,
            )
        )
    }
}

@Composable
fun PremiumBanner(
    premiumBannerData: PremiumBannerData,
    type: PremiumType,
    topPadding: Dp = 0.dp,
) {
    val context = LocalContext.current
    // A null expiration counts as not expiring. Otherwise the subscription is treated as expiring
    // once the remaining value drops to expirationThreshold or below.
    val expiringPremium = premiumBannerData.expiration
        ?.let { it <= premiumBannerData.expirationThreshold } ?: false
    // The text is keyed on the data and the type. The random variant picked in the last branch
    // therefore stays fixed across recompositions and is drawn again only when either key changes.
    // context.getString is used because the remember lambda is not composable.
    val text = remember(premiumBannerData, type) {
        // An offer takes precedence over pro status, so a pro user with hasOffer still sees offer
        // wording.
        if (premiumBannerData.hasOffer) {
            when (type) {
                // A non-null freeOfferDay selects the "free" wording; otherwise the discount
                // wording is used.
                PremiumType.Subcategory, PremiumType.ContextSearch ->
                    if (premiumBannerData.freeOfferDay != null)
                        WordingR.string.reveal_all_mbti_free else WordingR.string.reveal_all_mbti_discount
                PremiumType.Visitor ->
                    if (premiumBannerData.freeOfferDay != null)
                        WordingR.string.reveal_all_visitor_free else WordingR.string.reveal_all_visitor_discount
                PremiumType.RequestChat ->
                    if (premiumBannerData.freeOfferDay != null)
                        WordingR.string.reveal_all_chats_free else WordingR.string.reveal_all_chats_discount
            }.let {
                // The "num" placeholder gets freeOfferDay when present, else offerOff. For
                // example, freeOfferDay = null and offerOff = 30 bind "num" to "30". The result is
                // styled with the offer text colour.
                highlightArgs(
                    context.getString(it),
                    LunaUI.offerTextColor,
                    mapOf("num" to if (premiumBannerData.freeOfferDay != null)
                        premiumBannerData.freeOfferDay.toString() else premiumBannerData.offerOff.toString())
                )
            }
        } else if (premiumBannerData.isProUser) {
            // Pro users get one fixed message per type, with no format arguments.
            when (type) {
                PremiumType.Subcategory -> WordingR.string.premium_banner_profiles_unlock
                PremiumType.Visitor -> WordingR.string.premium_banner_visitor_unlock
                PremiumType.RequestChat -> WordingR.string.premium_banner_chat_unlocked
                PremiumType.ContextSearch -> WordingR.string.premium_banner_search_unlock
            }.let { AnnotatedString(context.getString(it)) }
        } else {
            // One of the variants is picked at random
            when (type) {
                // random() draws one id from the array each time the remembered block runs.
                // Visitor has two variants, RequestChat four, and the personality types five.
                PremiumType.Visitor -> arrayOf(
                    WordingR.string.premium_banner_visitor_1,
                    WordingR.string.premium_banner_visitor_3
                ).random()
                PremiumType.RequestChat -> arrayOf(
                    WordingR.string.premium_banner_request_chat_1,
                    WordingR.string.premium_banner_request_chat_2,
                    WordingR.string.premium_banner_request_chat_3,
                    WordingR.string.premium_banner_request_chat_4
                ).random()
                PremiumType.Subcategory, PremiumType.ContextSearch -> arrayOf(
                    WordingR.string.premium_banner_personality_1,
                    WordingR.string.premium_banner_personality_2,
                    WordingR.string.premium_banner_personality_3,
                    WordingR.string.premium_banner_personality_4,
                    WordingR.string.premium_banner_personality_5
                ).random()
            }.let {
                // priceADay is passed as the single format argument, and a literal "*" takes its
                // place when the price is null.
                AnnotatedString(
                    context.getString(
                        it,
                        premiumBannerData.priceADay ?: "*"
                    )
                )
            }
        }
    }
    // The scope is tied to this composition, so a purchase launched from a tap is cancelled if the
    // banner leaves the composition.
    val scope = rememberCoroutineScope()

    // The click handler comes before the padding, so the 16dp by 8dp margin is part of the touch
    // target.
    val modifier = Modifier.simpleClickable { routeToPremium(premiumBannerData, type, scope) }
        .padding(horizontal = 16.dp, vertical = 8.dp)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The background pill is chosen with the same precedence as the text. An offer uses the
        // offer background at 10% alpha. A pro user gets a translucent pink-to-purple gradient.
        // Anyone else gets a two-stop brush of the same bg_03 colour, a flat fill written as a
        // Brush so both arms of the inner if pass the same type.
        val theme = when {
            premiumBannerData.hasOffer ->
                Modifier.background(
                    LunaUI.offerBackgroundColor.copy(alpha = 0.1f),
                    CircleShape,
                )
            else -> Modifier.background(
                if (premiumBannerData.isProUser)
                    Brush.linearGradient(listOf(Color(0x1AEF98EF), Color(0x1AA798EF)))
                else Brush.linearGradient(listOf(colorResource(BaseR.color.bg_03), colorResource(BaseR.color.bg_03))),
                CircleShape,
            )
        }
        // The modifier order matters. topPadding sits outside the background, the pill is drawn
        // next, and the 4dp by 2dp padding insets the content inside the pill.
        Row (
            modifier = Modifier
                .padding(top = topPadding)
                .fillMaxWidth()
                .then(theme)
                .padding(horizontal = 4.dp, vertical = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            PremiumBadge(
                modifier = Modifier.align(Alignment.CenterVertically)
            )
            Column (
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.align(Alignment.CenterVertically)
            ) {
                // When expiring, the renewal notice replaces the chosen text entirely, even if an
                // offer is active.
                if (expiringPremium) {
                    Row (
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The !! holds because expiringPremium is only true for a non-null
                        // expiration. The divisors are the seconds in a week, a 30-day month and a
                        // day, chosen by priceDurationUnit, with any other unit falling back to
                        // days. Integer division truncates and coerceAtLeast(1) keeps the count
                        // from showing zero. For example, 200000 with "week" gives 0, raised to 1,
                        // while with days it gives 2.
                        val duration = when (premiumBannerData.priceDurationUnit) {
                            "week" -> quantityText(
                                (premiumBannerData.expiration!! / 604800).coerceAtLeast(1),
                                WordingR.string.common_x_week,
                                WordingR.string.common_x_weeks
                            )
                            "month" -> quantityText(
                                (premiumBannerData.expiration!! / 2592000).coerceAtLeast(1),
                                WordingR.string.common_x_month,
                                WordingR.string.common_x_months
                            )
                            else -> quantityText(
                                (premiumBannerData.expiration!! / 86400).coerceAtLeast(1),
                                WordingR.string.common_x_day,
                                WordingR.string.common_x_days
                            )
                        }
                        // The formatted duration is placed in the keep-now sentence, and the whole
                        // line is rendered in the dark golden colour, which is also passed to
                        // highlightText.
                        Text(
                            text = highlightText(
                                stringResource(
                                    WordingR.string.premium_expiration_keep_now,
                                    duration
                                ), colorResource(BaseR.color.solid_viva_darkgolden)
                            ),
                            modifier = Modifier.align(Alignment.CenterVertically),
                            style = TextStyle(
                                color = colorResource(BaseR.color.solid_viva_darkgolden),
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                lineHeight = 16.8.sp
                            )
                        )
                        Icon(
                            painter = painterResource(BaseR.drawable.ic_arrow_right_12),
                            contentDescription = "",
                            tint = colorResource(BaseR.color.solid_viva_darkgolden),
                            modifier = Modifier.align(Alignment.CenterVertically)
                        )
                    }
                } else {
                    // The colour is remembered on the two flags and follows the same order as the
                    // background: offer colour, then premium_main for pro users, then gray_03.
                    val color = remember(premiumBannerData.isProUser, premiumBannerData.hasOffer) {
                        when {
                            premiumBannerData.hasOffer -> LunaUI.offerTextColor
                            premiumBannerData.isProUser ->
                                KeyboardUtil.getColor(context, BaseR.color.premium_main).toComposeColor()
                            else -> KeyboardUtil.getColor(context, BaseR.color.gray_03).toComposeColor()
                        }
                    }
                    Row (
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = text,
                            modifier = Modifier.align(Alignment.CenterVertically),
                            style = TextStyle(
                                color = color,
                                fontSize = 12.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.24.sp,
                                lineHeight = 16.8.sp
                            )
                        )
                        // The arrow hint appears only for non-pro users. For a pro user who is not
                        // expiring, routeToPremium does nothing on tap.
                        if (!premiumBannerData.isProUser) {
                            Icon(
                                painter = painterResource(BaseR.drawable.ic_arrow_right_12),
                                contentDescription = "",
                                modifier = Modifier.align(Alignment.CenterVertically),
                                tint = color
                            )
                        }
                    }

                }
            }
        }

    }
}

/**
 * Handles a banner tap. Non-pro users are sent to the premium page. Pro users act only when their
 * expiration is within the threshold, which is the same test as expiringPremium. Every other pro
 * user is left as is.
 */
fun routeToPremium(premiumBannerData: PremiumBannerData, type: PremiumType, scope: CoroutineScope) {
    if (!premiumBannerData.isProUser) {
        Router.toPremium(
            when (type) {
                // Each type maps to the id of a billing product object, so the premium page opens
                // on the matching plan.
                PremiumType.Subcategory -> PremiumNoAD().id
                PremiumType.Visitor -> PremiumVisitor().id
                PremiumType.RequestChat -> ByPremiumID().id
                PremiumType.ContextSearch -> PremiumPowerPDBServer().id
                else -> ByPremiumID().id
            }
        )
    } else if (premiumBannerData.expiration != null
        && premiumBannerData.expiration!! <= premiumBannerData.expirationThreshold) {
        // Renew the current purchase directly, or fall back to the premium page
        Billing.instance.currentPurchase.value?.let { token ->
            scope.launch {
                // The purchase is started with the current purchase value. launch returns a Job,
                // so the let is never null and the fallback to the premium page with ByPremiumID
                // runs only when currentPurchase holds no value.
                Billing.instance.purchase(token)
            }
        } ?: Router.toPremium(ByPremiumID().id)
    }
}
