/*
 * Stands in for the app's server (not part of this project): a small HTTP server on 127.0.0.1
 * that implements the endpoints of the app's Retrofit interfaces (UserApi, SettingApi, FortuneApi)
 * and the sign-in of SignInStub. Every answer is computed from its in-memory state, which is
 * seeded from ServerSeed.json beside this file. The endpoints of each further area of the app are
 * in a file of their own beside this one (an [Endpoints], listed in [start]). Answers are the app's envelope
 * {"data": ..., "error": {"code", "message"}}, the code being empty on success.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class ServerStub private constructor(seed: Seed) : Closeable {
    /** The endpoints of one area: the data of the answer (Unit for none), or null when none matches. */
    fun interface Endpoints {
        fun answer(method: String, path: List<String>, body: String, token: String?): Any?
    }

    /** The user's fortune; an asked one is resolved (answered) at [resolveAt], in epoch milliseconds. */
    class Fortune(
        var asked: Boolean, var resolved: Boolean?, var read: Boolean?,
        var id: String? = null, var question: String? = null, var feedback: String? = null, var resolveAt: Long? = null,
    )

    class User(
        val id: String,
        var name: String,
        var bio: String? = null,
        var avatar: String? = null,
        var mbti: String? = null,
        var birthday: String? = null,
        var enabled: Boolean = true,
        var giftTokens: Int = 0,
        /** Premium runs until this time, in epoch seconds. */
        var premiumUntil: Long = 0,
        var fortune: Fortune? = null,
        var configs: JsonObject = JsonObject(),
        /** What is left of the user's onboarding (flag name to whether it is still needed); null once done. */
        var onboarding: MutableMap<String, Boolean>? = null,
    )

    private class Seed(val users: List<User>)

    class Failure(val code: String, message: String) : Exception(message)

    val gson = Gson()
    private val users = seed.users.associateBy { it.id }.toMutableMap()
    private val tokens = mutableMapOf<String, String>()
    /** The areas, asked in turn; a test may put one in front. */
    val areas = mutableListOf<Endpoints>()

    /** The billing area, which also answers the premium banner. */
    val billing = BillingEndpoints(this)

    /** The fortune area beyond v1/fortune: questions, tokens, answers. */
    val fortunes = FortuneEndpoints(this)

    /** The user's own pages, which also hold the user's institution. */
    val userCenter = UserCenterEndpoints(this)
    /** The community area. */
    val community = CommunityEndpoints(this)
    /** The posts area, which also holds who follows whom. */
    val posts = PostEndpoints(this)
    /** The profiles' story tracks, which also hold each user's city. */
    val profiles = ProfileEndpoints(this)
    /** The Discover area, which also holds the personalities' profiles. */
    val discover = DiscoverEndpoints(this)
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The address to set as the app's server address. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** A user of the server's state, to read or change it. */
    fun user(id: String): User? = synchronized(this) { users[id] }

    /** All users, to look through. */
    fun users(): Collection<User> = synchronized(this) { users.values.toList() }

    /** Adds a user of an area's seed. */
    fun addUser(user: User) = synchronized(this) { users[user.id] = user }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            // a GET's query string is handed on as its body
            val body = it.requestBody.readBytes().decodeToString().ifEmpty { it.requestURI.rawQuery.orEmpty() }
            val path = it.requestURI.path.trim('/').split('/')
            if (path[0] == "images") return sendImage(it)
            val token = it.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val answer = synchronized(this) {
                try {
                    answer(it.requestMethod, path, body, token)?.let { data -> envelope(data, "", "") }
                } catch (f: Failure) {
                    envelope(null, f.code, f.message.orEmpty())
                }
            }
            val bytes = (answer ?: "{}").toByteArray()
            it.responseHeaders.add("Content-Type", "application/json")
            it.sendResponseHeaders(if (answer == null) 404 else 200, bytes.size.toLong())
            it.responseBody.write(bytes)
        }
    }

    /** Any picture that an answer names ([imageUrl]) is the one plain placeholder beside this file. */
    private fun sendImage(exchange: HttpExchange) {
        val bytes = File(PLACEHOLDER).readBytes()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The address at which this server serves the picture of that name. */
    fun imageUrl(name: String): String = "${baseUrl}images/$name"

    private fun envelope(data: Any?, code: String, message: String): String =
        gson.toJson(mapOf("data" to data, "error" to mapOf("code" to code, "message" to message)))

    /** The data of the answer (Unit for none); null when no endpoint matches. */
    private fun answer(method: String, path: List<String>, body: String, token: String?): Any? = when {
        method == "POST" && path == listOf("v1", "auth", "signin") -> signIn(gson.fromJson(body, JsonObject::class.java))
        method == "GET" && path == listOf("v1", "fortune") -> fortuneOf(signedIn(token))
        path.size == 4 && path[0] == "v1" && path[1] == "users" && method == "GET" -> {
            val user = owner(token, path[2])
            when (path[3]) {
                "info" -> mapOf("id" to user.id, "username" to user.name, "avatar" to user.avatar,
                    "isProUser" to (user.premiumUntil > System.currentTimeMillis() / 1000),
                    "onboarding" to user.onboarding, "mbti" to user.mbti, "bio" to user.bio,
                    "userInstitution" to mapOf("display" to userCenter.profile(user.id).institution))
                "configs" -> user.configs
                "edit-profile-progress" -> mapOf("progress" to progressOf(user))
                "premium-banner" -> billing.bannerOf(user)
                "tokens" -> mapOf("giftTokens" to user.giftTokens)
                else -> null
            }
        }
        method == "PUT" && path.size == 4 && path[1] == "settings" && path[3] == "enable" -> {
            owner(token, path[2]).enabled = gson.fromJson(body, JsonObject::class.java)["enable"].asBoolean
            Unit
        }
        else -> areas.firstNotNullOfOrNull { it.answer(method, path, body, token) }
    }

    /** Signs in the user of that name, or a new user when there is none, with a new token. */
    private fun signIn(request: JsonObject): Any {
        val name = request["name"].asString
        val user = users.values.firstOrNull { it.name == name }
            ?: User("u${users.size + 1}", name).also { users[it.id] = it }
        val token = UUID.randomUUID().toString()
        tokens[token] = user.id
        return mapOf("userId" to user.id, "token" to token)
    }

    fun signedIn(token: String?): User =
        tokens[token]?.let { users[it] } ?: throw Failure("E40101", "Not signed in")

    /** The signed-in user, who must be the user that the path names. */
    fun owner(token: String?, userId: String): User =
        signedIn(token).takeIf { it.id == userId } ?: throw Failure("E40301", "Not your account")

    /** The share of the profile's fields that are filled in, in percent. */
    private fun progressOf(user: User): Int {
        val fields = listOf(user.name, user.bio, user.avatar, user.mbti, user.birthday)
        return fields.count { !it.isNullOrBlank() } * 100 / fields.size
    }

    private fun fortuneOf(user: User): Map<String, Any?> {
        val fortune = user.fortune
        val asked = fortune?.asked == true
        return mapOf(
            "asked" to asked,
            "fortune" to if (asked) fortunes.jsonOf(user, fortune!!) else null,
        )
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/ServerSeed.json"
        const val PLACEHOLDER = "stubs/pdb/app/stub/placeholder.png"

        /** Starts a server on an ephemeral port of 127.0.0.1 with the state of the seed file. */
        fun start(seed: File = File(SEED)): ServerStub {
            val stub = ServerStub(Gson().fromJson(seed.readText(), Seed::class.java))
            stub.areas += listOf<Endpoints>(
                stub.posts,
                stub.userCenter,
                stub.billing,
                stub.discover,
                OnboardingEndpoints(stub),
                stub.fortunes,
                stub.community,
                ChatEndpoints(stub),
                stub.profiles,
                AnalysisEndpoints(stub),
                PromptEndpoints(stub),
            )
            stub.server.createContext("/") { stub.handle(it) }
            stub.server.start()
            return stub
        }
    }
}
