/*
 * Carries only the string that BillingSubscriberFragment.show puts in its description argument.
 */
package pdb.app.billing

import androidx.annotation.StringRes

/** The premium sheet's variant for a user whose free chat requests are used up: premium lifts the limit. */
class PremiumUnlimitedExtends {
    @StringRes
    val desc: Int = R.string.premium_unlimited_chats_desc
}
