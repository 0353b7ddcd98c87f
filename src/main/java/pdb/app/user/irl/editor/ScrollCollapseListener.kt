/*
 * Collapses the story editor's expanded state on the first real scroll, clearing the shared flag
 * and notifying the fragment.
 */
package pdb.app.user.irl.editor

import androidx.core.widget.NestedScrollView
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import unnamed.DisplayUtil

class ScrollCollapseListener(
    private val expanded: Ref.BooleanRef,
    private val fragment: StoryEditorFragment
) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(
        v: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        if (expanded.element && abs(oldScrollY) > 0) {
            // Triggers at the bottom of the content or past 1.5 screen heights; on a 2000px screen
            // that is scrollY >= 3000.
            if (!v.canScrollVertically(33) || v.scrollY >= DisplayUtil.screenHeight() * 1.5) {
                // Cleared before the callback, so onFirstScroll runs once until someone sets the
                // flag again.
                expanded.element = false
                fragment.onFirstScroll()
            }
        }
    }
}
