/*
 * Stands in for the app's server (not part of this project), the Discover area: the Discover page
 * of the signed-in user and the profiles to pick from, computed from the seed DiscoverSeed.json
 * beside this file and the user's state in ServerStub.
 */
package pdb.app.stub

import com.google.gson.Gson
import java.io.File

class DiscoverEndpoints(private val server: ServerStub, seed: File = File(SEED)) : ServerStub.Endpoints {
    private class Entry(val clientType: String, val title: String, val jumpLink: String?)

    class Profile(
        val id: String, val name: String, val names: Map<String, String>?, val type: String?,
        val group: String, val votes: Int, val enneagram: String?, val summary: String?, val stories: List<String>,
    )

    private class Seed(
        val cover: String, val searchHint: String, val entries: List<Entry>,
        val coins: Map<String, Int>, val profiles: List<Profile>,
    )

    private val seed = Gson().fromJson(seed.readText(), Seed::class.java)

    /** The personality's profile, which the profiles area also serves. */
    fun profile(id: String): Profile? = seed.profiles.firstOrNull { it.id == id }

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (method != "GET" || path.size != 4 || path[0] != "v1" || path[1] != "discover") return null
        val user = server.owner(token, path[2])
        if (path[3] == "profiles") return seed.profiles.sortedByDescending { it.votes }.map(::profileOf)
        val page = path[3].toIntOrNull() ?: return null
        val sections = sectionsFor(user)
        return mapOf(
            "cover" to server.imageUrl(seed.cover),
            "userName" to user.name,
            "avatar" to user.avatar,
            "mbti" to user.mbti,
            "coins" to (seed.coins[user.id] ?: 0),
            "searchHint" to seed.searchHint,
            "entries" to seed.entries,
            "sections" to listOfNotNull(sections.getOrNull(page)),
            "hasMore" to (page + 1 < sections.size),
        )
    }

    /**
     * The sections, one a page: first the top recommendations (the most voted profiles of the user's
     * type, or of all when none shares it), then one section a group, groups by total votes.
     */
    private fun sectionsFor(user: ServerStub.User): List<Map<String, Any?>> {
        val byVotes = seed.profiles.sortedByDescending { it.votes }
        val top = byVotes.filter { it.type == user.mbti }.ifEmpty { byVotes }.take(3)
        val groups = byVotes.groupBy { it.group }.entries.sortedByDescending { group -> group.value.sumOf { it.votes } }
        return listOf(section("top", "Top picks for you", top)) + groups.map { section("group", it.key, it.value) }
    }

    private fun section(type: String, title: String, profiles: List<Profile>) =
        mapOf("type" to type, "title" to title, "profiles" to profiles.map(::profileOf))

    private fun profileOf(p: Profile) = mapOf(
        "id" to p.id, "name" to p.name, "names" to p.names, "type" to p.type, "cover" to null,
        "votes" to p.votes, "enneagram" to p.enneagram, "summary" to p.summary, "blurred" to false,
    )

    companion object {
        const val SEED = "stubs/pdb/app/stub/DiscoverSeed.json"
    }
}
