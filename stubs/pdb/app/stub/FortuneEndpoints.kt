/*
 * Part of the server stand-in (ServerStub): the fortune area of the subconscious screen beyond GET v1/fortune.
 * It pages the question cards, keeps the user's question tokens (the gifted ones first, then the bought ones),
 * takes questions (a premium card or a typed question costs a token), answers an asked fortune once its time
 * has come (the answer is composed from the question and the user's MBTI type), records feedback and reads,
 * and gives the screen's settings and the token packs (store products of group 3 in BillingSeed.json).
 * Seeded from FortuneSeed.json beside it.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.net.URLDecoder
import kotlin.math.absoluteValue
import pdb.app.repo.subconscious.QuestionCard

class FortuneEndpoints(private val stub: ServerStub, seedFile: File = File(SEED)) : ServerStub.Endpoints {
    private class Seed(
        val questions: List<QuestionCard>, val pageSize: Int, val answerSeconds: Long, val extraRequiredInfo: String?,
        val tokenProducts: List<String>, val defaultTokenProduct: String,
        val words: Map<String, String>, val traits: Map<String, String>,
    )

    private val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)
    private var asked = 0

    /** "bio" or "education" when asking needs it besides the MBTI type; a test may change it. */
    var extraRequiredInfo: String? = seed.extraRequiredInfo

    /** How long an asked fortune waits for its answer; a test may change it. */
    var answerMillis: Long = seed.answerSeconds * 1000

    /** The tokens each user bought (the store's server credits them after a paid purchase); a test may set them. */
    val bought = mutableMapOf<String, Int>()

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (path.take(2) == listOf("v1", "billing") && path.drop(2) == listOf("question-tokens") && method == "GET") {
            stub.signedIn(token)
            return mapOf("results" to seed.tokenProducts.map { mapOf("id" to it) }, "defaultProductID" to seed.defaultTokenProduct)
        }
        if (path.take(2) != listOf("v1", "fortune")) return null
        val user = stub.signedIn(token)
        val rest = path.drop(2)
        return when {
            method == "POST" && rest.isEmpty() -> ask(user, form(body))
            method == "GET" && rest == listOf("questions") -> questions(form(body)["cursor"]?.toIntOrNull() ?: 0)
            method == "GET" && rest == listOf("tokens") ->
                mapOf("tokens" to user.giftTokens + (bought[user.id] ?: 0), "giftTokens" to user.giftTokens)
            method == "GET" && rest == listOf("configs") -> mapOf("extraRequiredInfo" to extraRequiredInfo)
            method == "GET" && rest.size == 1 -> mapOf("asked" to true, "fortune" to jsonOf(user, fortuneOf(user, rest[0])))
            method == "POST" && rest.size == 2 && rest[1] == "feedback" -> {
                val feedback = stub.gson.fromJson(body, JsonObject::class.java)["feedback"].asString
                if (feedback !in listOf("like", "dislike")) throw ServerStub.Failure("E40001", "Unknown feedback")
                fortuneOf(user, rest[0]).feedback = feedback
                Unit
            }
            method == "POST" && rest.size == 2 && rest[1] == "read" -> {
                fortuneOf(user, rest[0]).read = true
                Unit
            }
            else -> null
        }
    }

    private fun questions(start: Int): Map<String, Any?> {
        val end = (start + seed.pageSize).coerceAtMost(seed.questions.size)
        return mapOf(
            "result" to seed.questions.subList(start.coerceIn(0, end), end),
            "cursor" to mapOf("nextCursor" to end.takeIf { it < seed.questions.size }?.toString()),
        )
    }

    /** A typed question, or a card's; a premium card or a typed question takes a token, gifted ones first. */
    private fun ask(user: ServerStub.User, form: Map<String, String>): Map<String, Any?> {
        val content = form["content"].orEmpty().trim()
        if (content.isEmpty()) throw ServerStub.Failure("E40002", "Ask a question")
        val card = form["id"]?.let { id -> seed.questions.firstOrNull { it.id == id } ?: throw ServerStub.Failure("E40402", "No such question") }
        if (card == null || card.premium) {
            when {
                user.giftTokens > 0 -> user.giftTokens--
                (bought[user.id] ?: 0) > 0 -> bought[user.id] = bought.getValue(user.id) - 1
                else -> throw ServerStub.Failure("E40201", "No tokens left")
            }
        }
        val fortune = ServerStub.Fortune(true, false, false, "f${user.id}-${++asked}", content, null, System.currentTimeMillis() + answerMillis)
        user.fortune = fortune
        return mapOf("asked" to true, "fortune" to jsonOf(user, fortune))
    }

    private fun fortuneOf(user: ServerStub.User, id: String): ServerStub.Fortune =
        user.fortune?.takeIf { it.asked && it.id == id } ?: throw ServerStub.Failure("E40401", "No such fortune")

    /** The fortune as the app reads it; one whose time has come is resolved now. */
    fun jsonOf(user: ServerStub.User, fortune: ServerStub.Fortune): Map<String, Any?> {
        if (fortune.resolved == false && fortune.resolveAt?.let { System.currentTimeMillis() >= it } == true) fortune.resolved = true
        return mapOf(
            "id" to fortune.id, "question" to fortune.question, "feedback" to fortune.feedback,
            "resolved" to fortune.resolved, "read" to fortune.read,
            "answer" to if (fortune.resolved == true) answerOf(user, fortune.question.orEmpty()) else null,
        )
    }

    /** The answer: a key word picked by the question, its advice, and the traits of the user's MBTI letters. */
    private fun answerOf(user: ServerStub.User, question: String): Map<String, Any?> {
        val word = seed.words.keys.toList()[question.lowercase().hashCode().absoluteValue % seed.words.size]
        val traits = user.mbti.orEmpty().uppercase().mapNotNull { seed.traits[it.toString()] }
        return mapOf(
            "schema_version" to "v1",
            "data" to mapOf(
                "fortuneWord" to word,
                "fortuneConclusion" to "On “$question”: $word. ${seed.words.getValue(word).replaceFirstChar { it.uppercase() }}",
                "personalityAnalysis" to if (traits.isEmpty()) null
                else "As an ${user.mbti!!.uppercase()} you ${traits.joinToString(", ", postfix = ".")}",
            ),
        )
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/FortuneSeed.json"
    }
}
