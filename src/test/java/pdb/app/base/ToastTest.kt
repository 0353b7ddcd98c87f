/*
 * Shows toasts through AppToast's helper functions and reads the latest Robolectric toast back:
 * its icon's source drawable resource and its message text. Each helper must pair the expected
 * icon with either a default string resource or the text it was given. The cases are the default
 * error, the default and custom success, and the warning.
 */
package pdb.app.base

import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.ToastHelpersKt
import pdb.app.base.toast.showDefaultError
import pdb.app.base.toast.showSuccess

@RunWith(RobolectricTestRunner::class)
class ToastTest {
    /**
     * Both views must exist in the toast's layout, or the !! assertions throw. The icon is
     * identified by the resource id its drawable was created from.
     */
    private fun shown(): Pair<Int, CharSequence> {
        val view = ShadowToast.getLatestToast().view!!
        val icon = view.findViewById<ImageView>(R.id.icon)!!
        return shadowOf(icon.drawable).createdFromResId to view.findViewById<TextView>(R.id.single_content)!!.text
    }

    @Test
    fun helpersShowIconAndMessage() {
        val ctx = RuntimeEnvironment.getApplication()
        AppToast.showDefaultError()
        assertEquals(R.drawable.ic_error to ctx.getString(R.string.common_error_state), shown())
        AppToast.showSuccess()
        assertEquals(R.drawable.ic_done to ctx.getString(R.string.common_succes), shown())
        // Given text replaces the default success string but keeps the done icon.
        AppToast.showSuccess("Saved")
        assertEquals(R.drawable.ic_done to "Saved", shown())
        ToastHelpersKt.showWarningText(AppToast, "Careful")
        assertEquals(R.drawable.ic_warning to "Careful", shown())
        assertNotNull(ShadowToast.getLatestToast())
    }
}
