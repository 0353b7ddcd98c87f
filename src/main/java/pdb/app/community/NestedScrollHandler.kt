/*
 * Lets the header move within 0..contentHeight before the content scrolls up and after the content
 * has scrolled down to its top. Only the pixels the header actually moved are reported as
 * consumed, and the rest goes on to the content.
 */
package pdb.app.community

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import kotlin.math.roundToInt

/**
 * Collapses the header above the tabs as the content scrolls up, before the content scrolls, and expands it as the
 * content is pulled down past its top: [tabTopY] moves between 0 and [contentHeight].
 */
class NestedScrollHandler(private val tabTopY: MutableIntState, private val contentHeight: MutableIntState) :
    NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
        if (available.y < 0) move(available.y) else Offset.Zero

    override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
        if (available.y > 0) move(available.y) else Offset.Zero

    /**
     * dy is rounded to whole pixels and the result is clamped. E.g. tabTopY 100 and dy -150 give 0
     * and consume -100, leaving -50 for the content.
     */
    private fun move(dy: Float): Offset {
        val old = tabTopY.intValue
        tabTopY.intValue = (old + dy.roundToInt()).coerceIn(0, contentHeight.intValue)
        return Offset(0f, (tabTopY.intValue - old).toFloat())
    }
}
