/*
 * Holds the paywall's screen state as one immutable value: its fields are private, are read
 * through accessor methods, and change by building a new instance, such as with copy. The defaults
 * describe a paywall whose plans are still loading, with no purchase under way and the first
 * feature page selected.
 */
package unnamed

import androidx.compose.ui.text.AnnotatedString
import pdb.app.billing.PremiumItem

/** The paywall's state: its feature pages, its plans and the one selected, and what it is doing. */
data class PremiumState(
    private val items: List<PremiumItem> = emptyList(),
    private val selectedItemIndex: Int = 0,
    private val plans: List<PurchaseRecord> = emptyList(),
    private val selectedPlan: PurchaseRecord? = null,
    private val plansLoadState: ListState = ListState.LOADING,
    private val purchaseState: ListState = ListState.NONE,
    private val showLeavePopup: Boolean = false,
    private val offerBadgeText: String? = null,
    private val planNote: AnnotatedString? = null,
    private val continueText: String? = null,
    private val navigationBarHeight: Int = 0,
) {
    fun items() = items
    fun selectedItemIndex() = selectedItemIndex
    fun plans() = plans
    fun selectedPlan() = selectedPlan
    fun plansLoadState() = plansLoadState
    fun purchaseState() = purchaseState
    fun showLeavePopup() = showLeavePopup
    /**
     * Derived, not stored: the badge counts as shown whenever its text is non-null, even when that
     * text is empty.
     */
    fun showOfferBadge() = offerBadgeText != null
    fun offerBadgeText() = offerBadgeText
    fun planNote() = planNote
    fun continueText() = continueText
    fun navigationBarHeight() = navigationBarHeight
}
