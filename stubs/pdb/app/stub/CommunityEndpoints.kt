/*
 * Part of the server stand-in (ServerStub): the community area. It serves the four post feeds of a user (boards: the
 * posts of the boards the user joined; gallery: posts with an image; following: posts of the users the user follows;
 * local: posts whose author lives in the user's city), the community cards row in pages (the user's boards, the ones
 * the user visited last first, then the card that opens the boards to explore), the visits, and the CMS banner, which
 * a user may close. Its banner is seeded from CommunitySeed.json beside it; the posts, boards and follows are the posts
 * area's (PostEndpoints), the authors the server's users, their work and school the settings' (UserCenterEndpoints) and
 * their city the profiles' (ProfileEndpoints): the server's one store of each.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

class CommunityEndpoints(private val stub: ServerStub, seedFile: File = File(SEED)) : ServerStub.Endpoints {
    private class Seed(val banner: JsonObject?)

    private val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)
    private val visits = mutableMapOf<String, MutableList<String>>()
    private val closedBanners = mutableMapOf<String, MutableSet<String>>()

    /** The posts area's posts. */
    private val posts: List<PostEndpoints.Post> get() = stub.posts.posts

    /** The banner on offer; a test may change it. */
    var banner: JsonObject? = seed.banner

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? = when {
        path.size < 3 || path[0] != "v1" || path[1] != "community" -> null
        method == "GET" && path.size == 4 && path[2] == "feeds" -> feed(stub.signedIn(token).id, path[3])
        method == "GET" && path.size == 4 && path[2] == "cards" -> cards(stub.signedIn(token).id, path[3].toInt())
        method == "POST" && path.size == 5 && path[2] == "boards" && path[4] == "visit" -> {
            val user = stub.signedIn(token).id
            if (stub.posts.board(path[3]) == null) throw ServerStub.Failure("E40401", "No such board")
            visits.getOrPut(user) { mutableListOf() }.apply { remove(path[3]); add(0, path[3]) }
            Unit
        }
        method == "GET" && path.size == 5 && path[2] == "users" && path[4] == "banner" -> {
            val user = stub.owner(token, path[3]).id
            listOfNotNull(banner?.takeIf { it["id"].asString !in closedBanners[user].orEmpty() })
        }
        method == "POST" && path.size == 7 && path[2] == "users" && path[4] == "banner" && path[6] == "close" -> {
            closedBanners.getOrPut(stub.owner(token, path[3]).id) { mutableSetOf() } += path[5]
            Unit
        }
        else -> null
    }

    private fun feed(userId: String, type: String): List<Map<String, Any?>> {
        val shown = when (type) {
            "boards" -> posts.filter { userId in stub.posts.board(it.boardId)?.members.orEmpty() }
            "gallery" -> posts.filter { !it.images.isNullOrEmpty() }
            "following" -> posts.filter { stub.posts.followState(userId, it.authorId) != "none" }
            "local" -> {
                val city = stub.profiles.region(userId)
                posts.filter { city != null && stub.profiles.region(it.authorId) == city }
            }
            else -> throw ServerStub.Failure("E40402", "No such feed")
        }
        return shown.sortedByDescending { it.createdAt }.map {
            val irl = stub.userCenter.profile(it.authorId).let { p -> listOf(p.work, p.institution, stub.profiles.region(it.authorId)) }
            mapOf(
                "id" to it.id, "title" to it.title, "content" to it.content, "image" to it.images?.firstOrNull()?.get("url")?.asString,
                "authorName" to stub.user(it.authorId)?.name.orEmpty(), "authorMoreInfo" to irl,
            )
        }
    }

    private fun cards(userId: String, page: Int): Map<String, Any> {
        val recent = visits[userId].orEmpty()
        val boards = stub.posts.boards.values.filter { userId in it.members || it.id in recent }
            .sortedBy { recent.indexOf(it.id).let { i -> if (i < 0) Int.MAX_VALUE else i } }
        val cards = boards.map { mapOf("type" to "board", "data" to mapOf("id" to it.id, "name" to it.name, "members" to it.members.size)) } +
            mapOf("type" to "explore", "data" to null)
        val shown = cards.drop(page * PAGE_SIZE).take(PAGE_SIZE)
        return mapOf("cards" to shown, "hasMore" to (cards.size > (page + 1) * PAGE_SIZE))
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/CommunitySeed.json"
        const val PAGE_SIZE = 8
    }
}
