/*
 * Converts dp to whole pixels using a given context's density, or the system's when there is none,
 * rounding halves up.
 */
package unnamed

import android.content.Context
import android.content.res.Resources

/** dp to px. */
object DensityUtil {
    fun dp(value: Int): Int = dpToPx(value, null)

    fun dpToPx(value: Int, context: Context? = null): Int {
        // Without a context, Resources.getSystem() supplies the density.
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // At density 2.75, 10dp is 27.5 + 0.5 = 28.0, giving 28px.
        return (value * density + 0.5f).toInt()
    }

    /**
     * Rounds first, so the Float has no fraction.
     */
    fun dpToPxF(value: Int): Float = dp(value).toFloat()
}
