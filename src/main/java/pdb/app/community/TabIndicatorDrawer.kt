/*
 * Draws the tab row's selection indicator under the pager's current page as a thin rounded bar
 * placed from that tab's TabPosition, with 12dp passed to the offset.
 */
package pdb.app.community

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.TabIndicatorModifiers

class TabIndicatorDrawer(val pagerState: PagerState) {
    @Composable
    fun drawSelectedIndicator(tabPositions: List<TabPosition>) {
        // Draws nothing when the current page has no measured tab position, so indexing cannot go
        // out of bounds; for example, page 4 with 4 positions is skipped.
        if (pagerState.currentPage < tabPositions.size) {
            Box(
                modifier = with(TabIndicatorModifiers) {
                    Modifier
                        .offset(
                            tabPositions[pagerState.currentPage],
                            12.dp,
                        )
                        .clip(RoundedCornerShape(50))
                        .height(2.dp)
                        .background(colorResource(R.color.pbdgreen_04))
                },
            )
        }
    }
}
