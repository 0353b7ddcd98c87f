/*
 * The interface list views read a profile through. Only i18nName has a default, null. I18nName
 * picks a profile's name for the device language.
 */
package pdb.app.repo.profile

import android.content.Context
import java.util.Locale
import pdb.app.repo.analysis.Analysis

/** A personality profile as a list shows it. */
interface ProfileItem {
    fun id(): String

    fun title(): String?

    /** The profile's name in each language the server has it in. */
    fun i18nName(): I18nName? = null

    fun mbti(): String?

    fun coverUrl(): String?

    fun catIconUrl(): String?

    fun desc(context: Context): String?

    fun voteCount(): Int

    fun allowVoting(): Boolean

    fun topAnalysis(): Analysis?

    /** The profile's type in the other typing system the lists show beside its MBTI. */
    fun xwx(): String?

    var isPersonalityTypeBlurred: Boolean?
}

/** A name by language code. */
class I18nName(private val names: Map<String, String>) {
    /**
     * Looks up the device language's code, such as "en"; a language without an entry gives null.
     */
    fun localized(): String? = names[Locale.getDefault().language]
}
