/*
 * Stands in for the app's server (not part of this project): the endpoints of the user's own
 * pages (UserCenterApi): the Me summary, today's feeling, the IRL privacy switch and the profile
 * settings with the IRL cards. State in memory, seeded from UserCenterSeed.json beside this file;
 * the user's name, bio, avatar and premium, and the nearby creators' names, come from the ServerStub's users.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

class UserCenterEndpoints(private val stub: ServerStub, seed: File = File(SEED)) : ServerStub.Endpoints {
    class Audio(val url: String?, val duration: Float)
    class Track(val title: String, val artist: String, val url: String?)
    class Card(val id: String, val image: String?, val bio: String?, val music: Boolean, val state: String?)
    class Profile(
        var cover: String? = null,
        var audio: Audio? = null,
        var tags: List<String> = emptyList(),
        var work: String? = null,
        var institution: String? = null,
        var track: Track? = null,
        var music: Boolean = false,
        var coins: Int = 0,
        var cards: List<Card> = emptyList(),
        var feeling: String? = null,
        var irlVisible: Boolean = true,
    )
    class Creator(val id: String, val name: String)
    private class Seed(val profiles: Map<String, Profile>, val nearbyCreators: List<String>)

    private val state = Gson().fromJson(seed.readText(), Seed::class.java)
    private val profiles = state.profiles.toMutableMap()

    /** A user's profile state, to read or change it. */
    fun profile(userId: String): Profile = profiles.getOrPut(userId) { Profile() }

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (path.size != 4 || path[0] != "v1" || path[1] != "user-center") return null
        val key = method to path[3]
        if (key !in ROUTES) return null
        val user = stub.owner(token, path[2])
        val profile = profile(user.id)
        val json = body.takeIf { it.isNotBlank() }?.let { stub.gson.fromJson(it, JsonObject::class.java) }
        return when (key.second) {
            "me" -> mapOf(
                "coins" to profile.coins, "feeling" to profile.feeling, "irlVisible" to profile.irlVisible,
                "nearbyCreators" to state.nearbyCreators.filter { it != user.id }.map { Creator(it, stub.user(it)!!.name) },
            )
            "feeling" -> Unit.also { profile.feeling = json!!["feeling"].asString }
            "irl-visible" -> Unit.also { profile.irlVisible = json!!["visible"].asBoolean }
            else -> mapOf(
                "user" to mapOf("id" to user.id, "username" to user.name, "fields" to mapOf("cardBio" to user.bio)),
                "avatarUrl" to user.avatar, "coverUrl" to profile.cover, "audio" to profile.audio,
                "tags" to profile.tags, "work" to mapOf("display" to profile.work),
                "institution" to mapOf("display" to profile.institution), "track" to profile.track,
                "music" to profile.music,
                "cards" to profile.cards.map {
                    mapOf("id" to it.id, "image" to it.image, "music" to it.music, "state" to it.state,
                        "fields" to mapOf("cardBio" to it.bio.orEmpty()))
                },
                "premium" to (user.premiumUntil > System.currentTimeMillis() / 1000),
            )
        }
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/UserCenterSeed.json"
        private val ROUTES = setOf("GET" to "me", "PUT" to "feeling", "PUT" to "irl-visible", "GET" to "profile-settings")
    }
}
