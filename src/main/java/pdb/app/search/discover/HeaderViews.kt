/*
 * Two header views. One is a TextView that shows the coin count, with an optional dot drawable at
 * its start. The other hosts a Compose switch whose look is held in two Compose states, style and
 * checked. Setting either state from View code redraws the switch, and toggle only flips checked.
 */
package pdb.app.search.discover

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.search.R
import unnamed.HeaderIconStyle

/** The user's coin count; in dot mode a coin dot goes before it. */
class CoinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /**
     * Resource id 0 clears the start drawable. The relative variant puts the drawable on the start
     * side, which is the right in right-to-left layouts, at its own intrinsic size.
     */
    fun setDotMode(dot: Boolean) = setCompoundDrawablesRelativeWithIntrinsicBounds(if (dot) R.drawable.ic_coin_dot else 0, 0, 0, 0)

    fun setCoin(coin: Int) {
        // Shown as a plain number with no grouping, so 1200 appears as "1200".
        text = coin.toString()
    }
}

/** The header's mode switch: a track in the style's colours, on when [checked]. */
class ModeSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AbstractComposeView(context, attrs) {
    /**
     * This style holds until the host replaces style.value, which restyles both the label and the
     * track.
     */
    val style = mutableStateOf(HeaderIconStyle(Color.Gray, Color.Unspecified, Color.Green))
    val checked = mutableStateOf(false)

    fun toggle() {
        checked.value = !checked.value
    }

    @Composable
    override fun Content() {
        // Reading checked.value and style.value inside Content subscribes it, so any change to
        // them recomposes the switch.
        val on = checked.value
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.discover_mode), color = style.value.inAppColor, fontSize = 12.sp)
            // When on, the track takes favoriteColor and the knob sits at the end. When off, the
            // track is inAppColor at 30% alpha and the knob sits at the start. The 16 dp knob plus
            // 2 dp padding on each side exactly fills the 20 dp height.
            Box(
                Modifier.padding(start = 4.dp).size(36.dp, 20.dp).clip(RoundedCornerShape(10.dp))
                    .background(if (on) style.value.favoriteColor else style.value.inAppColor.copy(alpha = 0.3f)),
                contentAlignment = if (on) Alignment.CenterEnd else Alignment.CenterStart,
            ) {
                Box(Modifier.padding(2.dp).size(16.dp).clip(CircleShape).background(Color.White))
            }
        }
    }
}
