/*
 * Supplies the go-incognito promo banner for the story editor, shown inside an animated-visibility
 * host, which opens a premium subscription sheet when tapped. invoke forwards to PromoContent,
 * which logs a show event and draws IncognitoBanner from the given state. The banner's click goes
 * to the companion handler, which logs the tap and shows the billing fragment for hiding online
 * status.
 */
package pdb.app.user.irl.editor

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumHideOnline
import pdb.app.common.track.Track
import unnamed.AnimatedVisibilityContent
import unnamed.IncognitoBanner
import unnamed.IncognitoBannerState
import unnamed.Tracker

class IncognitoPromoContent(
    private val content: IncognitoBannerState,
    private val fragment: StoryEditorFragment
) : AnimatedVisibilityContent {

    @Composable
    fun PromoContent(scope: AnimatedVisibilityScope) {
        // Logs the show event only once while this content stays composed.
        remember {
            Tracker.track("irlGoIncognitoShow")
            "irlGoIncognitoShow"
        }

        IncognitoBanner.Content(
            Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
                .background(colorResource(R.color.content_bg), shape = CircleShape),
            content,
            colorResource(R.color.gray_02),
            {
                onGoIncognitoClick(fragment)
            }
        )
    }

    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        PromoContent(scope)
    }

    companion object {
        /**
         * Static, so the click lambda needs only the fragment reference and no other state of this
         * content.
         */
        private fun onGoIncognitoClick(fragment: StoryEditorFragment) {
            Tracker.track("irlGoIncognitoClick")
            // The sheet is shown through the editor's parent fragment manager, not the editor's
            // own child manager.
            BillingSubscriberFragment.show(fragment.parentFragmentManager, PremiumHideOnline())
            Track.logEvent("IRLPreviewGoIncognito")
        }
    }

}
