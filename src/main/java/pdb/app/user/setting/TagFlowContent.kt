/*
 * Lays out the state's tags in a wrapping FlowRow with 4 dp gaps between items and between rows,
 * and leaves the chips themselves to TagChipsContent.
 */
package pdb.app.user.setting

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import unnamed.SettingState

class TagFlowContent(
    private val state: SettingState,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun BoxScope.drawTagFlow() {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = {
                with(TagChipsContent(state)) { drawTags() }
            }
        )
    }
}
