/*
 * Renders a column of overlay controls: a banner asking the user to complete their profile, shown
 * while state.isShowCompletedProfile is true, and a volume toggle icon shown only when the IRL
 * user info yields a track. The class reads StoryFeedState to decide what to show and sends taps
 * back through StoryFeedBinder, except the banner's button, which navigates through Router
 * directly. The mute icon follows the shared IRLTrack.muted LiveData, so it changes whenever that
 * value changes, independently of state.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.repo.irl.IRLTrack
import pdb.app.wording.R as WordingR

/**
 * Keeps no state of its own beyond these two references; what is shown comes from state and every
 * tap is forwarded to binder or Router.
 */
internal class StoryTrackColumnContent(
    private val state: StoryFeedBinder.StoryFeedState,
    private val binder: StoryFeedBinder,
) {
    /**
     * Declared as an extension on AnimatedVisibilityScope, so it can only be called where such a
     * receiver is in scope, for example inside an AnimatedVisibility content block.
     */
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The banner slides in and out vertically as the flag flips, and while hidden it
            // receives no taps.
            AnimatedVisibility(
                state.isShowCompletedProfile,
                enter = slideInVertically(),
                exit = slideOutVertically(),
            ) {
                // Modifier order sets the drawing order: the shadow is drawn first, then two
                // circle backgrounds, with the grey one painted over the theme background. Tapping
                // any part of the banner other than the button calls onRequestToEditProfile. The
                // button handles its own clicks, so pressing it does not also fire the row
                // handler.
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier
                        .shadow(
                            elevation = 12.dp,
                            shape = RoundedCornerShape(8.dp),
                            ambientColor = ThemeLocals.localColors().current.shadowColor().copy(alpha = 0.8f),
                            spotColor = ThemeLocals.localColors().current.shadowColor()
                                .copy(alpha = 0.8f)
                        )
                        .background(color = ThemeLocals.localColors().current.backgroundColor().copy(alpha = 0.95f), CircleShape)
                        .background(Color(0xB3D9D9D9), CircleShape)
                        .noRippleClickable {
                            // The row's padding comes after noRippleClickable, so the 6dp margin is part
                            // of the tap area.
                            binder.onRequestToEditProfile.invoke()
                        }
                        .padding(6.dp),
                ) {
                    // A 16dp icon, tinted with the content color at half opacity and centred
                    // vertically against the text.
                    Image(
                        painter = painterResource(id = R.drawable.ic_system_alert),
                        contentDescription = "",
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(
                            color = ThemeLocals.localColors().current.contentColor().copy(alpha = 0.5f)
                        )
                    )
                    // Weight 1f gives the text all the width left after the 16dp icon, the button
                    // and the two 6dp gaps. This keeps the button at the row's end and lets a long
                    // tip wrap instead of pushing the button out.
                    Text(
                        text = stringResource(id = WordingR.string.irl_complete_profile_tips),
                        modifier = Modifier
                            .weight(weight = 1f)
                            .align(Alignment.CenterVertically),
                        style = TextStyle(
                            color = ThemeLocals.localColors().current.contentColor().copy(alpha = 0.9f),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                            lineHeight = 16.8.sp,
                        )
                    )
                    // Goes straight to Router.toUserProfileSetting rather than through the binder,
                    // so this path skips onRequestToEditProfile. With the height fixed at 28dp and
                    // 7dp of vertical padding on each side, 14dp is left for the label.
                    Button(
                        onClick = {
                            Router.toUserProfileSetting()
                        },
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .height(28.dp),
                        shape = CircleShape,
                        colors = ButtonDefaults.buttonColors(containerColor = ThemeLocals.localColors().current.accentColor()),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 7.dp),
                        content = StoryFeedComposableSingletons.completeProfileButtonContent(),
                    )
                }
            }

            // Because of the safe calls, a missing user info state, missing irl info or missing
            // track all give null, which hides the volume icon.
            val irlTrack = state.irlUserInfoState?.irlInfo()?.track()

            // Aligned to the column's end, while the banner follows the column's Start alignment.
            AnimatedVisibility(
                visible = irlTrack != null,
                modifier = Modifier.align(Alignment.End),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // observeAsState starts from the LiveData's current value, which can be null.
                // Comparing with == true treats null as unmuted, so the volume-on icon shows until
                // muted is exactly true.
                Image(
                    painter = if (IRLTrack.muted.observeAsState().value == true) {
                        painterResource(id = R.drawable.icon_volumeoff_round)
                    } else {
                        painterResource(id = R.drawable.icon_volume_round)
                    },
                    contentDescription = "",
                    modifier = Modifier
                        .align(Alignment.End)
                        .size(32.dp)
                        .noRippleClickable {
                            // Padding follows noRippleClickable, so the whole 32dp box is tappable while
                            // the icon draws in the inner 24dp.
                            binder.toggleVolumeEntry()
                        }
                        .padding(4.dp),
                    contentScale = ContentScale.FillBounds,
                    colorFilter = ColorFilter.tint(
                        color = Color(0xF2FFFFFF)
                    )
                )
            }
        }
    }
}
