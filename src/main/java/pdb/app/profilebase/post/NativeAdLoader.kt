/*
 * Holds a destroyed flag that load checks first; once destroy has been called, later loads return
 * at once without calling onAd.
 */
package pdb.app.profilebase.post

import android.content.Context
import android.view.View

/**
 * Loads a native ad for the post screen. Ads are not rebuilt here (no ad network answers), so no
 * ad view is ever handed on; the screen asks only when ads are on.
 */
class NativeAdLoader(private val context: Context) {
    private var destroyed = false

    suspend fun load(onAd: (View) -> Unit) {
        if (destroyed) return
    }

    fun destroy() {
        destroyed = true
    }
}
