package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.repo.subconscious.QuestionCard
import pdb.app.wording.R

/** A question card: its question, and its price when it is a premium one. */
@Composable
fun QuestionCardItem(modifier: Modifier, card: QuestionCard) {
    Column(modifier.padding(8.dp)) {
        Text(card.content, style = TextStyle(color = LocalAppColors.current.primaryText, fontSize = 12.sp, lineHeight = 16.8.sp))
        if (card.premium) {
            Text(
                stringResource(R.string.subconscious_premium_question),
                style = TextStyle(color = LocalAppColors.current.accent, fontSize = 10.sp),
            )
        }
    }
}
