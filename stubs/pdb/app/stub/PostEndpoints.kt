/*
 * Stands in for the app's server (not part of this project), the area of posts: posts with their
 * comments and replies, votes, boards and joins, follows and blocks, collections and awards.
 * Every answer is computed from the state below, seeded from PostSeed.json beside this file; users
 * and sign-in are the main server's (ServerStub). Its posts, boards and follows are the server's only ones: the
 * community area's feeds and cards list them.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File

class PostEndpoints(private val server: ServerStub, seed: File = File(SEED)) : ServerStub.Endpoints {
    class Board(
        val id: String = "",
        val name: String = "",
        var banned: Boolean = false,
        val approval: Boolean = false,
        val canPostAudio: Boolean = false,
        val constraints: List<String>? = null,
        val members: MutableSet<String> = mutableSetOf(),
        val pending: MutableSet<String> = mutableSetOf(),
    )

    class Comment(
        val id: String = "",
        val authorId: String = "",
        val content: String = "",
        val createdAt: Long = 0,
        val replyId: String? = null,
        /** The top comment of the thread a reply is in. */
        val rootId: String? = null,
        val votes: MutableMap<String, Int> = mutableMapOf(),
        val awards: MutableMap<String, Int> = mutableMapOf(),
    )

    class Post(
        val id: String = "",
        val boardId: String = "",
        val authorId: String = "",
        val title: String? = null,
        val content: String = "",
        val createdAt: Long = 0,
        val mentions: List<String>? = null,
        val tags: List<String>? = null,
        val images: List<JsonObject>? = null,
        val comments: MutableList<Comment> = mutableListOf(),
        val votes: MutableMap<String, Int> = mutableMapOf(),
        val awards: MutableMap<String, Int> = mutableMapOf(),
    )

    private class Seed(
        val boards: List<Board> = emptyList(), val posts: List<Post> = emptyList(), val follows: Map<String, Set<String>> = emptyMap(),
    )

    private val gson = Gson()
    val boards: Map<String, Board>
    /** The posts; a test may add some. */
    val posts: MutableList<Post>
    private val follows = mutableMapOf<String, MutableSet<String>>()
    private val blocks = mutableMapOf<String, MutableSet<String>>()
    /** Per user: folder name to the saved content ids. */
    private val collections = mutableMapOf<String, MutableMap<String, MutableList<String>>>()
    private var nextId = 1

    init {
        val data = gson.fromJson(seed.readText(), Seed::class.java)
        boards = data.boards.associateBy { it.id }
        posts = data.posts.toMutableList()
        data.follows.mapValuesTo(follows) { it.value.toMutableSet() }
    }

    fun post(id: String): Post? = posts.firstOrNull { it.id == id }

    fun board(id: String): Board? = boards[id]

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (path.size < 2 || path[0] != "v1") return null
        val p = path.drop(1)
        return when {
            p[0] == "posts" && p.size >= 2 -> {
                val user = server.signedIn(token)
                val post = post(p[1]) ?: throw ServerStub.Failure("E40401", "No such post")
                postAnswer(method, p.drop(2), post, user.id, body)
            }
            method == "POST" && p.size == 3 && p[0] == "boards" && p[2] == "join" -> join(server.signedIn(token).id, p[1])
            p.size == 3 && p[0] == "users" && method == "PUT" && p[2] == "follow" -> {
                val me = server.signedIn(token).id
                val follow = json(body)["follow"].asBoolean
                follows.getOrPut(me) { mutableSetOf() }.let { if (follow) it += p[1] else it -= p[1] }
                mapOf("followState" to followState(me, p[1]))
            }
            p.size == 3 && p[0] == "users" && method == "POST" && p[2] == "block" -> {
                blocks.getOrPut(server.signedIn(token).id) { mutableSetOf() } += p[1]
                Unit
            }
            p == listOf("collections", "folders") && method == "GET" ->
                folders(server.signedIn(token).id).map { (name, ids) -> mapOf("name" to name, "count" to ids.size) }
            p == listOf("collections") && method == "POST" -> {
                val request = json(body)
                val folder = request["folder"].asString
                val ids = folders(server.signedIn(token).id).getOrPut(folder) { mutableListOf() }
                request["contentId"].asString.let { if (it !in ids) ids += it }
                mapOf("name" to folder, "count" to ids.size)
            }
            p == listOf("awards") && method == "POST" -> award(server.signedIn(token), json(body))
            p.size == 3 && p[0] == "awards" && method == "GET" -> {
                server.signedIn(token)
                awardsOf(p[1], p[2]).entries.sortedByDescending { it.value }
                    .map { mapOf("username" to (server.user(it.key)?.name ?: it.key), "count" to it.value) }
            }
            else -> null
        }
    }

    private fun postAnswer(method: String, p: List<String>, post: Post, me: String, body: String): Any? = when {
        p.isEmpty() && method == "GET" -> mapOf("post" to postJson(post, me), "board" to boardJson(boards.getValue(post.boardId), me))
        p.size == 3 && p[0] == "comments" && method == "GET" -> {
            val visible = post.comments.filter { it.rootId == null && !blocked(me, it.authorId) }
            val sorted = when (p[1]) {
                "new" -> visible.sortedByDescending { it.createdAt }
                "old" -> visible.sortedBy { it.createdAt }
                else -> visible.sortedWith(compareByDescending<Comment> { it.votes.values.sum() }.thenBy { it.createdAt })
            }
            page(sorted, p[2], post, me)
        }
        p.size == 4 && p[0] == "comments" && p[2] == "replies" && method == "GET" ->
            page(post.comments.filter { it.rootId == p[1] && !blocked(me, it.authorId) }, p[3], post, me)
        p == listOf("comments") && method == "POST" -> {
            val request = json(body)
            val board = boards.getValue(post.boardId)
            val content = request["content"]?.asString.orEmpty().trim()
            if (content.isEmpty()) throw ServerStub.Failure("E40001", "Empty comment")
            if (board.banned) throw ServerStub.Failure("E40302", "This board is banned")
            if ("join_to_reply" in board.constraints.orEmpty() && me !in board.members) throw ServerStub.Failure("E40303", "Join the board to reply")
            val replyId = request["replyId"]?.takeIf { !it.isJsonNull }?.asString
            val parent = replyId?.let { id -> post.comments.firstOrNull { it.id == id } ?: throw ServerStub.Failure("E40401", "No such comment") }
            val comment = Comment("n${nextId++}", me, content, System.currentTimeMillis(), replyId, parent?.let { it.rootId ?: it.id })
            post.comments += comment
            commentJson(comment, post, me)
        }
        p == listOf("votes") && method == "POST" -> {
            val request = json(body)
            val commentId = request["commentId"]?.takeIf { !it.isJsonNull }?.asString
            val votes = if (commentId == null) post.votes else (post.comments.firstOrNull { it.id == commentId }
                ?: throw ServerStub.Failure("E40401", "No such comment")).votes
            val vote = request["vote"].asInt
            if (vote == 0) votes -= me else votes[me] = vote.coerceIn(-1, 1)
            votesJson(votes, me)
        }
        else -> null
    }

    private fun json(body: String) = gson.fromJson(body, JsonObject::class.java)

    private fun folders(userId: String) = collections.getOrPut(userId) { linkedMapOf("Saved" to mutableListOf()) }

    private fun blocked(me: String, userId: String) = userId in blocks[me].orEmpty()

    fun followState(me: String, userId: String) = when {
        userId in follows[me].orEmpty() && me in follows[userId].orEmpty() -> "mutual"
        userId in follows[me].orEmpty() -> "following"
        else -> "none"
    }

    private fun join(me: String, boardId: String): Any {
        val board = boards[boardId] ?: throw ServerStub.Failure("E40401", "No such board")
        if (board.banned) throw ServerStub.Failure("E40302", "This board is banned")
        if (me !in board.members) if (board.approval) board.pending += me else board.members += me
        return mapOf("joinState" to joinState(board, me))
    }

    private fun joinState(board: Board, me: String) = when (me) {
        in board.members -> 2
        in board.pending -> 1
        else -> 0
    }

    /** One award costs the giver one gift token. */
    private fun award(user: ServerStub.User, request: JsonObject): Any {
        val targetId = request["targetId"].asString
        val awards = awardsOf(request["type"].asString, targetId)
        if (user.giftTokens <= 0) throw ServerStub.Failure("E40201", "No gift tokens left")
        user.giftTokens--
        awards[user.id] = (awards[user.id] ?: 0) + 1
        return awardJson(awards, user.id)
    }

    private fun awardsOf(type: String, targetId: String): MutableMap<String, Int> = when (type) {
        "post" -> post(targetId)?.awards
        else -> posts.firstNotNullOfOrNull { post -> post.comments.firstOrNull { it.id == targetId } }?.awards
    } ?: throw ServerStub.Failure("E40401", "Nothing to award")

    private fun page(items: List<Comment>, cursor: String, post: Post, me: String): Any {
        val start = cursor.toIntOrNull() ?: 0
        val end = (start + PAGE).coerceAtMost(items.size)
        return mapOf(
            "results" to items.subList(start.coerceAtMost(end), end).map { commentJson(it, post, me) },
            "nextCursor" to if (end < items.size) end.toString() else null,
        )
    }

    private fun userJson(id: String, me: String): Map<String, Any?> {
        val user = server.user(id)
        val pro = (user?.premiumUntil ?: 0) > System.currentTimeMillis() / 1000
        return mapOf(
            "id" to id, "username" to (user?.name ?: id), "avatar" to user?.avatar,
            "badges" to if (pro) listOf(mapOf("type" to "proUser")) else emptyList(),
            "followState" to followState(me, id),
        )
    }

    private fun votesJson(votes: Map<String, Int>, me: String) = mapOf(
        "upCount" to votes.values.count { it > 0 }, "downCount" to votes.values.count { it < 0 }, "myVote" to (votes[me] ?: 0),
    )

    private fun awardJson(awards: Map<String, Int>, me: String) =
        mapOf("count" to awards.values.sum(), "awarded" to (me in awards), "supporters" to awards.size)

    private fun commentJson(comment: Comment, post: Post, me: String): Map<String, Any?> = votesJson(comment.votes, me) + mapOf(
        "id" to comment.id, "author" to userJson(comment.authorId, me), "content" to comment.content,
        "createdAt" to comment.createdAt, "replyId" to comment.replyId, "postAuthorId" to post.authorId,
        "replyUser" to post.comments.firstOrNull { it.id == comment.replyId && it.id != comment.rootId }?.let { userJson(it.authorId, me) },
        "commentCount" to post.comments.count { it.rootId == comment.id },
        "award" to awardJson(comment.awards, me),
    )

    private fun postJson(post: Post, me: String): Map<String, Any?> = votesJson(post.votes, me) + mapOf(
        "id" to post.id, "author" to userJson(post.authorId, me), "title" to post.title, "content" to post.content,
        "createdAt" to post.createdAt, "boardId" to post.boardId, "boardName" to boards[post.boardId]?.name,
        "canPin" to (me in boards[post.boardId]?.members.orEmpty() && me == post.authorId),
        "mentions" to post.mentions, "tags" to post.tags, "images" to post.images,
        "commentCount" to post.comments.count { it.rootId == null }, "award" to awardJson(post.awards, me),
    )

    private fun boardJson(board: Board, me: String) = mapOf(
        "id" to board.id, "name" to board.name, "banned" to board.banned, "joinState" to joinState(board, me),
        "constraints" to board.constraints, "canPostAudio" to board.canPostAudio,
    )

    companion object {
        const val SEED = "stubs/pdb/app/stub/PostSeed.json"
        private const val PAGE = 10
    }
}
