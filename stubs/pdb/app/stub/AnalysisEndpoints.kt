/*
 * Stands in for the app's server (not part of this project), the area of analyses: the users'
 * written analyses of a profile (listed, written within a quota, edited), and the reply threads
 * under them, with votes, edits and deletes. Every answer is computed from the state below, seeded from AnalysisSeed.json
 * beside this file; users and sign-in are the main server's (ServerStub).
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.net.URLDecoder

class AnalysisEndpoints(private val server: ServerStub, seed: File = File(SEED)) : ServerStub.Endpoints {
    class Reply(
        val id: String = "",
        val authorId: String = "",
        var content: String = "",
        val createdAt: Long = 0,
        /** The reply this one answers (none for a reply to the analysis). */
        val parentId: String? = null,
        /** The top reply of the thread this one is in. */
        val rootId: String? = null,
        val voteLabels: List<String>? = null,
        val votes: MutableMap<String, Int> = mutableMapOf(),
        var deleted: Boolean = false,
    )

    class Analysis(
        val id: String = "",
        val profileId: String = "",
        val authorId: String = "",
        var content: String = "",
        val createdAt: Long = 0,
        var functions: List<String>? = null,
        val replies: MutableList<Reply> = mutableListOf(),
    )

    private class Seed(val profiles: List<String> = emptyList(), val analyses: List<Analysis> = emptyList())

    private val gson = Gson()
    private val data = gson.fromJson(seed.readText(), Seed::class.java)
    private val profiles = data.profiles.toSet()
    private val analyses = data.analyses.toMutableList()
    private var nextId = 1

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (path.size < 4 || path[0] != "v1" || path[1] != "profiles" || path[3] != "analyses") return null
        val me = server.signedIn(token).id
        val profileId = path[2]
        val p = path.drop(4)
        if (profileId !in profiles) throw ServerStub.Failure("E40401", "No such profile")
        if (p.isEmpty() && method == "GET") return list(profileId, me, query(body))
        if (p.isEmpty() && method == "POST") {
            quotaLeft(profileId, me)
            val analysis = Analysis("an${nextId++}", profileId, me, content(body), System.currentTimeMillis())
            analyses += analysis
            return mapOf("analysis" to analysisJson(analysis))
        }
        if (p == listOf("quota") && method == "GET") return mapOf("left" to quotaLeft(profileId, me))
        val analysis = analyses.firstOrNull { it.id == p[0] && it.profileId == profileId }
            ?: throw ServerStub.Failure("E40401", "No such analysis")
        if (p.size == 1 && method == "PUT") {
            if (analysis.authorId != me) throw ServerStub.Failure("E40301", "Not your analysis")
            analysis.content = content(body)
            return mapOf("analysis" to analysisJson(analysis))
        }
        return replyAnswer(method, p.drop(1), analysis, me, body)
    }

    /** A page of the profile's analyses, newest first: the user's own for type 9, everyone's otherwise. */
    private fun list(profileId: String, me: String, query: Map<String, String>): Any {
        val items = analyses.filter { it.profileId == profileId && (query["type"] != "9" || it.authorId == me) }.sortedByDescending { it.createdAt }
        val start = query["cursor"]?.toIntOrNull() ?: 0
        val end = (start + PAGE).coerceAtMost(items.size)
        return mapOf(
            "results" to items.subList(start.coerceAtMost(end), end).map { analysisJson(it) },
            "cursor" to mapOf("isNoMore" to (end >= items.size), "nextCursor" to if (end < items.size) end.toString() else null),
        )
    }

    /** A user writes at most [QUOTA] analyses of one profile. */
    private fun quotaLeft(profileId: String, me: String): Int {
        val left = QUOTA - analyses.count { it.profileId == profileId && it.authorId == me }
        if (left <= 0) throw ServerStub.Failure("E40302", "You have written all your analyses of this profile")
        return left
    }

    private fun content(body: String): String {
        val content = gson.fromJson(body, JsonObject::class.java)["content"]?.asString.orEmpty().trim()
        if (content.isEmpty()) throw ServerStub.Failure("E40001", "Empty analysis")
        return content
    }

    private fun query(query: String): Map<String, String> = query.split('&').filter { '=' in it }
        .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun analysisJson(analysis: Analysis) = mapOf(
        "id" to analysis.id, "content" to analysis.content, "createdAt" to analysis.createdAt, "functions" to analysis.functions,
    )

    private fun replyAnswer(method: String, p: List<String>, analysis: Analysis, me: String, body: String): Any? {
        if (p.isEmpty() || p[0] != "replies") return null
        if (p.size == 1 && method == "POST") {
            val request = gson.fromJson(body, JsonObject::class.java)
            val content = request["content"]?.asString.orEmpty().trim()
            if (content.isEmpty()) throw ServerStub.Failure("E40001", "Empty reply")
            val parent = request["replyId"]?.takeIf { !it.isJsonNull }?.asString?.let { reply(analysis, it) }
            val reply = Reply("ar${nextId++}", me, content, System.currentTimeMillis(), parent?.id, parent?.let { it.rootId ?: it.id })
            analysis.replies += reply
            return replyJson(reply, analysis, me)
        }
        val reply = reply(analysis, p.getOrNull(1) ?: return null)
        return when {
            p.size == 2 && method == "GET" -> mapOf("reply" to replyJson(reply, analysis, me), "total" to thread(analysis, reply).size)
            p.size == 2 && method == "PUT" -> {
                if (reply.authorId != me) throw ServerStub.Failure("E40301", "Not your reply")
                reply.content = gson.fromJson(body, JsonObject::class.java)["content"].asString
                replyJson(reply, analysis, me)
            }
            p.size == 2 && method == "DELETE" -> {
                if (reply.authorId != me) throw ServerStub.Failure("E40301", "Not your reply")
                reply.deleted = true
                Unit
            }
            p.size == 4 && p[2] == "replies" && method == "GET" -> {
                val items = thread(analysis, reply)
                val start = p[3].toIntOrNull() ?: 0
                val end = (start + PAGE).coerceAtMost(items.size)
                mapOf(
                    "results" to items.subList(start.coerceAtMost(end), end).map { replyJson(it, analysis, me) },
                    "nextCursor" to if (end < items.size) end.toString() else null,
                )
            }
            p.size == 3 && p[2] == "votes" && method == "POST" -> {
                val vote = gson.fromJson(body, JsonObject::class.java)["vote"].asInt
                if (vote == 0) reply.votes -= me else reply.votes[me] = vote.coerceIn(-1, 1)
                replyJson(reply, analysis, me)
            }
            else -> null
        }
    }

    private fun reply(analysis: Analysis, id: String) =
        analysis.replies.firstOrNull { it.id == id && !it.deleted } ?: throw ServerStub.Failure("E40401", "No such reply")

    private fun thread(analysis: Analysis, root: Reply) = analysis.replies.filter { it.rootId == root.id && !it.deleted }

    private fun userJson(id: String): Map<String, Any?> {
        val user = server.user(id)
        val pro = (user?.premiumUntil ?: 0) > System.currentTimeMillis() / 1000
        return mapOf(
            "id" to id, "username" to (user?.name ?: id), "avatar" to user?.avatar,
            "badges" to if (pro) listOf(mapOf("type" to "proUser")) else emptyList(),
        )
    }

    private fun replyJson(reply: Reply, analysis: Analysis, me: String): Map<String, Any?> = mapOf(
        "id" to reply.id, "author" to userJson(reply.authorId), "content" to reply.content, "createdAt" to reply.createdAt,
        "profileId" to analysis.profileId, "replyId" to reply.parentId, "voteLabels" to reply.voteLabels,
        "replyUser" to analysis.replies.firstOrNull { it.id == reply.parentId && it.id != reply.rootId }?.let { userJson(it.authorId) },
        "postAuthorId" to analysis.authorId, "commentCount" to thread(analysis, reply).size,
        "upCount" to reply.votes.values.count { it > 0 }, "downCount" to reply.votes.values.count { it < 0 }, "myVote" to (reply.votes[me] ?: 0),
    )

    companion object {
        const val SEED = "stubs/pdb/app/stub/AnalysisSeed.json"
        private const val PAGE = 10
        private const val QUOTA = 3
    }
}
