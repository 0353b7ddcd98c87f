/*
 * Declares the Retrofit endpoints of the Discover page and the data classes their JSON is read
 * into. DiscoverSection.rows turns a section into ProfileItems for display. DiscoverProfile
 * implements ProfileItem and ProfileSource straight from its server fields, so code that knows
 * only those interfaces can show it.
 */
package pdb.app.search.discover

import android.content.Context
import pdb.app.network.Result
import pdb.app.repo.analysis.Analysis
import pdb.app.repo.profile.I18nName
import pdb.app.repo.profile.ProfileItem
import retrofit2.http.GET
import retrofit2.http.Path
import unnamed.ProfileSource
import unnamed.TopRecommendProfile

/**
 * Both calls put the user id in the path. discover also puts the page number in the path, so page
 * 1 is fetched from v1/discover/{userId}/1.
 */
interface DiscoverApi {
    /** One page of the Discover page for the user: page 0 holds the header, later pages more sections. */
    @GET("v1/discover/{userId}/{page}")
    suspend fun discover(@Path("userId") userId: String, @Path("page") page: Int): Result<DiscoverData>

    /** The profiles that the user can pick from (SelectProfileSheet). */
    @GET("v1/discover/{userId}/profiles")
    suspend fun profiles(@Path("userId") userId: String): Result<List<DiscoverProfile>>
}

/** The Discover page as the server gives it for the signed-in user. */
data class DiscoverData(
    val cover: String,
    val userName: String,
    val avatar: String?,
    val mbti: String?,
    val coins: Int,
    val searchHint: String,
    val entries: List<DiscoverEntry>,
    val sections: List<DiscoverSection>,
    val hasMore: Boolean,
)

/** A shortcut under the search bar; its clientType names it (music, chemistry, growth). */
data class DiscoverEntry(val clientType: String, val title: String, val jumpLink: String?)

/** A card of profile rows; a "top" section shows its rows as top recommendations. */
data class DiscoverSection(val type: String, val title: String, val profiles: List<DiscoverProfile>) {
    /**
     * Only the exact type "top" is wrapped in TopRecommendProfile. For any other type the profiles
     * list itself is returned.
     */
    fun rows(): List<ProfileItem> = if (type == "top") profiles.map { TopRecommendProfile(it) } else profiles
}

data class DiscoverProfile(
    val id: String,
    val name: String,
    val names: Map<String, String>?,
    val type: String?,
    val cover: String?,
    val enneagram: String?,
    val votes: Int,
    val summary: String?,
    var blurred: Boolean?,
) : ProfileItem, ProfileSource {
    /**
     * A plain DiscoverProfile always reports 0 here, so ProfileRow never draws it in the top
     * style.
     */
    override val viewHolderType: Int get() = 0

    override fun id(): String = id

    /**
     * title() gives the raw name. name() prefers the localized name and falls back to the raw one
     * when names is null or localized() returns null.
     */
    override fun title(): String? = name

    fun name(): String = i18nName()?.localized() ?: name

    /**
     * A new I18nName is built from the map on every call, and the result is null when the server
     * sent no map.
     */
    override fun i18nName(): I18nName? = names?.let(::I18nName)

    override fun mbti(): String? = type

    override fun coverUrl(): String? = cover

    /**
     * A discover profile carries no category icon and, below, no top analysis.
     */
    override fun catIconUrl(): String? = null

    override fun desc(context: Context): String? = summary

    override fun voteCount(): Int = votes

    /**
     * Voting is always allowed for these profiles.
     */
    override fun allowVoting(): Boolean = true

    override fun topAnalysis(): Analysis? = null

    override fun xwx(): String? = enneagram

    /**
     * Both get and set go through the blurred field, so a change made through the interface stays
     * in this object.
     */
    override var isPersonalityTypeBlurred: Boolean?
        get() = blurred
        set(value) {
            blurred = value
        }
}
