package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.user.R

/** What the profile settings page shows: the cells' values, and the flags of the views beside them. */
data class SettingState(
    val avatarUrl: String? = null,
    val coverUrl: String? = null,
    val audio: Audio? = null,
    val tags: List<String> = emptyList(),
    val bio: String? = null,
    val workDisplay: String = "",
    val institutionDisplay: String = "",
    val musicActionHidden: Boolean = true,
) {
    /** A voice intro: its address and its length in seconds. */
    class Audio(val url: String?, val duration: Float)
}

/** A setting cell's "not added" text, where the value is missing. */
@Composable
fun EmptyPlaceholder() {
    Text(stringResource(pdb.app.wording.R.string.common_not_added), color = colorResource(R.color.user_text_hint), fontSize = 14.sp)
}

/** One tag chip. */
@Composable
fun Tag(text: String) {
    Text(
        text,
        color = colorResource(R.color.user_tag_text),
        fontSize = 13.sp,
        modifier = Modifier
            .background(colorResource(R.color.user_tag_bg), RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}
