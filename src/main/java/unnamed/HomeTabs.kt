/*
 * Two callback contracts that a tab host drives: TabPage for reselection, selection and
 * visibility, and TabLifecycle for a tab brought to the front or hidden.
 */
package unnamed

/** A page of the home's tabs: the host calls these as the tab is shown, reselected or hidden. */
interface TabPage {
    /** The tab was tapped again while shown. */
    fun scrollToTop()

    /** The tab was switched to. */
    fun onTabSelected()

    /** The page became visible to the user (true) or was hidden (false). */
    fun onUserVisibleChanged(visible: Boolean)
}

/** A home tab's screen lifecycle: shown in front, or hidden behind another tab. */
interface TabLifecycle {
    fun onScreenReady()

    fun onHidden()
}
