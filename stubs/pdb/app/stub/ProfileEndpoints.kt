/*
 * Stands in for the app's server (not part of this project): the profiles' story tracks
 * (ProfileApi): a user's or a personality's stories, with the user's music from the profile
 * settings (UserCenterEndpoints) and the user's name, bio and type from the ServerStub's users.
 * A user's stories, region and how the user met the viewer are seeded from ProfileSeed.json beside
 * this file; a personality's name and stories are its profile in the Discover area (DiscoverEndpoints).
 */
package pdb.app.stub

import com.google.gson.Gson
import java.io.File

class ProfileEndpoints(private val stub: ServerStub, seed: File = File(SEED)) : ServerStub.Endpoints {
    class Profile(
        val name: String? = null,
        val stories: List<String> = emptyList(),
        val region: String? = null,
        val recommendReason: String? = null,
        val expType: String? = null,
    )

    private class Seed(val profiles: Map<String, Profile>)

    private val profiles = Gson().fromJson(seed.readText(), Seed::class.java).profiles

    /** The city that the user's profile names. */
    fun region(userId: String): String? = profiles[userId]?.region

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (method != "GET" || path.size != 4 || path[0] != "v1" || path[1] != "profiles" || path[3] != "story-track") return null
        stub.signedIn(token)
        val id = path[2]
        val user = stub.user(id)
        val profile = profiles[id] ?: stub.discover.profile(id)?.let { Profile(it.name, it.stories) }
            ?: Profile().takeIf { user != null } ?: throw ServerStub.Failure("E40401", "No such profile")
        val track = if (user != null) stub.userCenter.profile(id).track else null
        return mapOf(
            "id" to id,
            "stories" to profile.stories.mapIndexed { index, image ->
                mapOf("story" to mapOf("id" to "$id-${index + 1}", "image" to stub.baseUrl + image))
            },
            "user" to mapOf(
                "id" to id, "username" to (user?.name ?: profile.name), "avatar" to user?.avatar, "bio" to user?.bio,
                "mbti" to user?.mbti, "region" to profile.region, "recommendReason" to profile.recommendReason,
                "followed" to false,
            ),
            "irlTrack" to track?.let { mapOf("title" to it.title, "artist" to it.artist, "url" to it.url?.let(stub.baseUrl::plus)) },
            "expType" to profile.expType,
        )
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/ProfileSeed.json"
    }
}
