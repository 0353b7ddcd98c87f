/*
 * Turns a view's window-insets callbacks into two change events, the nav bar's bottom inset and
 * the keyboard's, each reported only when it differs from the last value seen. KeyboardInsets
 * carries both values so a caller can take the keyboard height with or without the nav bar under
 * it. For example, with ime 900 and navBar 126, heightFor(true) gives 774. With the keyboard
 * closed, 0 minus 126 is held at 0.
 */
package pdb.app.base.inset

import android.view.View
import android.view.WindowInsets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The keyboard's inset and the nav bar's height under it. */
class KeyboardInsets(private val ime: Int, private val navBar: Int) {
    /** The keyboard's height, less the nav bar when the window keeps out of it. */
    fun heightFor(excludeNavBar: Boolean): Int = if (excludeNavBar) (ime - navBar).coerceAtLeast(0) else ime
}

/**
 * Listens to the window insets of a view and reports the nav bar's height and the keyboard's, each
 * when it changes. The first insets are also handed to onApplyInitialPadding.
 */
class InsetsObserver(
    view: View,
    private val onNavBarChanged: (Int) -> Unit,
    private val onKeyboardChanged: (KeyboardInsets) -> Unit,
    private val onApplyInitialPadding: (WindowInsets) -> Unit,
    @Suppress("UNUSED_PARAMETER") extra: Any?
) {
    /**
     * -1 is never a real inset, so the first callback reports both values even when they are 0.
     */
    private var navBar = -1
    private var ime = -1
    private var initialApplied = false

    init {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            if (!initialApplied) {
                initialApplied = true
                // The first insets go only to onApplyInitialPadding; from then on the view's
                // default inset handling runs instead.
                insets.toWindowInsets()?.let(onApplyInitialPadding)
            } else {
                ViewCompat.onApplyWindowInsets(v, insets)
            }
            val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            if (nav != navBar) {
                navBar = nav
                onNavBarChanged(nav)
            }
            if (keyboard != ime) {
                ime = keyboard
                onKeyboardChanged(KeyboardInsets(keyboard, nav))
            }
            // The insets are returned unconsumed, so the view's children still receive them.
            insets
        }
    }

    /** Reports the given keyboard height again, as it stands. */
    fun applyKeyboardHeight(height: Int) {
        // The nav bar is passed as 0, so heightFor gives height either way. The stored ime is left
        // alone, so the next real change is still compared against the last inset seen.
        onKeyboardChanged(KeyboardInsets(height, 0))
    }
}
