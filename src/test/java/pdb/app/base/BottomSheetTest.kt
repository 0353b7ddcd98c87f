/*
 * Checks that a sheet built on BaseBottomSheetDialogFragment follows the host MainActivity's
 * navBarHeight value. The sheet is shown, and only after the main looper has run does the test set
 * a bar height of 48. Both the sheet view's bottom padding and its behavior's peek height must
 * then match values derived from that height and the screen. TextSheet supplies a bare TextView,
 * so only the base class's layout rules are measured.
 */
package pdb.app.base

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pdb.app.MainActivity
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import unnamed.DensityUtil

class TextSheet : BaseBottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = "sheet" }
}

@RunWith(RobolectricTestRunner::class)
class BottomSheetTest {
    @Test
    fun peekHeightAndPaddingFollowTheHostNavBar() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sheet = TextSheet()
        sheet.show(activity.supportFragmentManager, "sheet")
        shadowOf(Looper.getMainLooper()).idle()
        // The looper runs before this change so the sheet is attached when the value arrives, and
        // again after it so the update the sheet posts has run before the asserts.
        activity.navBarHeight.value = 48
        shadowOf(Looper.getMainLooper()).idle()
        // With a 48 px bar the padding is 48 plus 24 dp, while the peek height below is the full
        // screen height minus 24 dp and does not depend on the bar height.
        assertEquals(48 + DensityUtil.dp(24), sheet.requireView().paddingBottom)
        val expectedPeek = activity.resources.displayMetrics.heightPixels - DensityUtil.dp(24)
        assertEquals(expectedPeek, sheet.bottomSheetBehavior!!.peekHeight)
    }
}
