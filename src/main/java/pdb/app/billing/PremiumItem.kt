package pdb.app.billing

import androidx.annotation.DrawableRes

/** One feature page of the paywall: [id] is the entry (PremiumEntry.id) that opens on it. */
data class PremiumItem(
    val id: String,
    @DrawableRes val resIcon: Int?,
    val icon: String?,
    val content: String,
    val description: String,
)
