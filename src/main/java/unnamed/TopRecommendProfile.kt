/*
 * Wraps a ProfileItem so a recommended profile can be listed as a ProfileSource with view holder
 * type 6, forwarding each overridden ProfileItem member to the wrapped item except the title,
 * which prefers the localized name.
 */
package unnamed

import android.content.Context
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.profile.ProfileItem

/**
 * As a data class, equality and hashCode depend on both the wrapped item and the view holder type.
 */
data class TopRecommendProfile(
    val profileItem: ProfileItem,
    override val viewHolderType: Int = 6
) : ProfileSource, ProfileItem {

    override fun allowVoting(): Boolean = profileItem.allowVoting()

    override fun catIconUrl(): String? = profileItem.catIconUrl()

    override fun coverUrl(): String? = profileItem.coverUrl()

    override fun desc(context: Context): String? = profileItem.desc(context)

    override fun id(): String = profileItem.id()

    override var isPersonalityTypeBlurred: Boolean?
        get() = profileItem.isPersonalityTypeBlurred
        set(value) {
            // Writes go straight to the wrapped item, so the blur state is shared with every other
            // holder of it.
            profileItem.isPersonalityTypeBlurred = value
        }

    override fun mbti(): String? = profileItem.mbti()

    // 优先使用本地化名称，没有时回退到原标题
    override fun title(): String? = profileItem.i18nName()?.localized() ?: profileItem.title()

    override fun topAnalysis(): Analysis? = profileItem.topAnalysis()

    override fun voteCount(): Int = profileItem.voteCount()

    override fun xwx(): String? = profileItem.xwx()
}
