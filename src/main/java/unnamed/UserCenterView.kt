/*
 * Draws the Me page in Compose from three sources: the view model's summary and banner flows, and
 * the user configs held by UserContext. Each is collected as state, so the page recomposes
 * whenever any of them emits. Every tappable line is an Entry, a clickable text that only forwards
 * the tap to its callback, so all navigation lives with the caller.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.center.UserCenterViewModel

/** The Me page: the user's name and coins, today's feeling, the premium banner, and the entries to the user's pages. */
@Composable
fun UserCenterView(
    viewModel: UserCenterViewModel,
    user: UserInfo?,
    config: UserContext,
    onCloseClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onBubbleStatusClick: () -> Unit,
    onCoinsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onMoreMeInfoClick: () -> Unit,
    onDailyBubbleClick: () -> Unit,
    onLargeBannerOpen: () -> Unit,
    onNearbyUserClick: () -> Unit,
    onFilterClick: () -> Unit,
    onFeelingClick: () -> Unit,
    onNearbyCreatorMoreClick: () -> Unit,
    onNearbyCreatorClick: () -> Unit,
    onShareClick: () -> Unit,
) {
    // The summary is null until the view model has one. Until then the coins show 0 and the
    // feeling falls back to the not-added wording.
    val summary = viewModel.summary.collectAsState().value
    val banner = viewModel.banner.collectAsState().value
    // Comparing with true treats a missing setting as false, so offers stay on unless the configs
    // turn them off.
    val offersOff = config.userConfigs.collectAsState().value.disableSubscriptionOffer == true
    // Background comes before verticalScroll so that it fills the viewport. Padding comes after
    // it, so the 16 dp margin scrolls with the content.
    Column(Modifier.fillMaxSize().background(colorResource(pdb.app.base.R.color.content_bg)).verticalScroll(rememberScrollState()).padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Entry(R.string.me_close, onCloseClick)
            Spacer(Modifier.weight(1f))
            Entry(R.string.me_share, onShareClick)
            Entry(R.string.me_settings, onSettingsClick)
        }
        Text(user?.username.orEmpty(), fontSize = 24.sp, color = colorResource(pdb.app.base.R.color.gray_01), modifier = Modifier.padding(vertical = 12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Entry(stringResource(R.string.me_status), onBubbleStatusClick)
            Entry(stringResource(R.string.me_coins, summary?.coins ?: 0), onCoinsClick)
        }
        // A pro user's banner shows regardless of the offer setting, while other users see it only
        // when offers are enabled. For example, a non-pro user with disableSubscriptionOffer true
        // sees nothing, and a null banner hides it for everyone.
        if (banner != null && (banner.isProUser || !offersOff)) {
            // The outer padding spaces the card, and the rounded background and clickable cover
            // the whole card. The inner 16 dp pads the text inside the tappable area.
            Text(
                stringResource(if (banner.isProUser) R.string.me_banner_pro else R.string.me_banner_offer),
                color = colorResource(R.color.card_text),
                modifier = Modifier.padding(vertical = 12.dp).fillMaxWidth()
                    .background(colorResource(R.color.me_banner_bg), RoundedCornerShape(12.dp))
                    .clickable(onClick = onLargeBannerOpen).padding(16.dp)
            )
        }
        Entry(stringResource(R.string.me_feeling, summary?.feeling ?: stringResource(pdb.app.wording.R.string.common_not_added)), onFeelingClick)
        Entry(R.string.me_daily_bubble, onDailyBubbleClick)
        Entry(R.string.me_more_info, onMoreMeInfoClick)
        Entry(R.string.me_privacy, onPrivacyClick)
        Entry(R.string.me_nearby_users, onNearbyUserClick)
        Entry(R.string.me_filter, onFilterClick)
        Row(verticalAlignment = Alignment.CenterVertically) {
            // joinToString separates with ", " by default, so creators A and B read "A, B". With
            // no creators the argument is an empty string.
            Entry(stringResource(R.string.me_nearby_creators, summary?.nearbyCreators.orEmpty().joinToString { it.name }), onNearbyCreatorClick)
            Spacer(Modifier.weight(1f))
            Entry(R.string.me_more, onNearbyCreatorMoreClick)
        }
    }
}

@Composable
private fun Entry(text: Int, onClick: () -> Unit) = Entry(stringResource(text), onClick)

@Composable
private fun Entry(text: String, onClick: () -> Unit) {
    // clickable comes before padding, so the tap target includes the 10 dp above and below the
    // text.
    Text(text, fontSize = 15.sp, color = colorResource(pdb.app.base.R.color.gray_01), modifier = Modifier.clickable(onClick = onClick).padding(vertical = 10.dp))
}
