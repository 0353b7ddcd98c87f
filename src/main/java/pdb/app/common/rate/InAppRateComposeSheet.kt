/*
 * Shows a Compose rating sheet whose look depends on a variant string from the arguments, and
 * hands a star tap on to InAppRateSheet. The arguments are read lazily, so they must be set before
 * the sheet is shown. Once the view exists, the view is tracked and its time saved. Back and
 * outside taps cannot dismiss the sheet; it closes through the close text or the callback given to
 * the prompt.
 */
package pdb.app.common.rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import pdb.app.base.R
import unnamed.Prefs
import unnamed.track

/**
 * The rating sheet of the tested variants ("test": orange_x_close, green_coin, orange_coin) in
 * Compose: the variant's colour, a close button for the x-close variant, the coin note for the coin
 * ones. Stars lead on as in [InAppRateSheet].
 */
class InAppRateComposeSheet : BottomSheetDialogFragment() {
    private val fromScene: String? by lazy { requireArguments().getString("tag") }
    /**
     * A missing test argument reads as empty, which matches none of the variant checks below: it
     * gets the second accent, no close text and no coin note.
     */
    private val variant: String by lazy { requireArguments().getString("test").orEmpty() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply { setContent { RateContent() } }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        track("inAppRateView") { putString("from_scene", fromScene); putString("test", variant) }
        // Stored in Prefs under rateSheetShownTimestamp, in epoch milliseconds.
        Prefs.putLong("rateSheetShownTimestamp", System.currentTimeMillis())
    }

    private fun onStar(starCount: Int) {
        track("inAppRateStar") { putString("from_scene", fromScene); putInt("star_count", starCount) }
        // Gives the prompt a callback that closes this sheet without failing after the state has
        // been saved.
        InAppRateSheet.showRatingPrompt(starCount, requireContext(), fromScene) { dismissAllowingStateLoss() }
    }

    @Composable
    private fun RateContent() {
        // Variants starting with green get the first colour; all others get the second.
        val accent = if (variant.startsWith("green")) Color(0xFF1F9D6B) else Color(0xFFFF8A00)
        // remember keeps the tapped count across recompositions; it starts at 0, so no star is
        // filled.
        val stars = remember { mutableIntStateOf(0) }
        Box(Modifier.fillMaxWidth().background(Color.White).padding(24.dp)) {
            if (variant == "orange_x_close") {
                Text(stringResource(R.string.in_app_rate_close), Modifier.align(Alignment.TopEnd).clickable { dismissAllowingStateLoss() }, color = accent)
            }
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(Modifier.size(64.dp).background(accent))
                Text(stringResource(R.string.in_app_rate_title), Modifier.padding(top = 16.dp), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // Matches green_coin and orange_coin, but not orange_x_close.
                if (variant.endsWith("_coin")) {
                    Text(stringResource(R.string.in_app_rate_coin_desc), Modifier.padding(top = 8.dp), color = accent)
                }
                Row(Modifier.padding(top = 20.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Star k is filled when the tapped count is at least k, so tapping star 3
                    // fills the first three.
                    for (k in 1..5) {
                        Image(
                            painterResource(if (stars.intValue >= k) R.drawable.ic_star_gp_filled else R.drawable.ic_star_gp),
                            contentDescription = "$k",
                            modifier = Modifier.size(40.dp).clickable {
                                // The count is set before onStar, so the filled stars show the
                                // choice while the prompt opens. Each tap, even a repeat, calls
                                // onStar again.
                                stars.intValue = k
                                onStar(k)
                            },
                        )
                    }
                }
            }
        }
    }
}
