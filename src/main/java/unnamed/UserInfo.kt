/*
 * Holds the user profile decoded from the server. mbti and bio stay private and are read through
 * accessor methods. The lookups search optional lists and maps and return null, rather than
 * failing, when the data is absent.
 */
package unnamed

import pdb.app.repo.Personality
import pdb.app.repo.auth.UserOnboarding
import pdb.app.repo.user.InstitutionData

/** The signed-in user's profile as the server gives it. */
data class UserInfo(
    val id: String,
    val username: String,
    val avatar: String? = null,
    val isProUser: Boolean = false,
    /** What is left of onboarding; null once it is done. */
    val onboarding: UserOnboarding? = null,
    val genderStatus: String? = null,
    val hasBirthday: Boolean? = null,
    val ageStatus: String? = null,
    val personalities: List<Personality>? = null,
    val userTitle: String? = null,
    val fields: Map<String, String?>? = null,
    private val mbti: String? = null,
    private val bio: String? = null,
    val userInstitution: InstitutionData? = null,
) {
    fun mbti(): String? = mbti

    /**
     * The cover image is the avatar URL itself.
     */
    fun coverUrl(): String? = avatar

    fun bio(): String? = bio

    /** The user's type in the "Four Letter" system. */
    fun fourLetter(): Personality? = personalities?.firstOrNull { it.system == "Four Letter" }

    /** A profile field by its key (such as "cardBio"), or null when the user has none. */
    fun getString(key: String): String? = fields?.get(key)
}
