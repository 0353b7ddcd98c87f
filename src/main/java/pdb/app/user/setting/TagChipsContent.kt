/*
 * Emits one Tag per entry of the state's tags, in list order, into the caller's FlowRow; an empty
 * list emits nothing.
 */
package pdb.app.user.setting

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import unnamed.SettingState
import unnamed.Tag

class TagChipsContent(
    private val state: SettingState,
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun FlowRowScope.drawTags() {
        for (tag in state.tags) {
            Tag(tag)
        }
    }
}
