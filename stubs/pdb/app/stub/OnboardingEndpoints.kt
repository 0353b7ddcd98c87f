/*
 * Stands in for the app's server (not part of this project), for onboarding: the intro pages, the
 * steps' choices (personality types, interest categories and their subcategories, the bubble's
 * settings), the answers the steps save for the signed-in user (type vote, birth date, gender,
 * username, IRL stories, bubble message, categories and work, experience and languages), the
 * current offer and the end of onboarding. Each answer clears its onboarding flag in the user's
 * state (ServerStub.User.onboarding). The content and a user whose onboarding is not done come
 * from OnboardingSeed.json beside this file.
 */
package pdb.app.stub

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.net.URLDecoder
import java.time.LocalDate
import java.time.Period

class OnboardingEndpoints(private val stub: ServerStub) : ServerStub.Endpoints {
    class Personality(val id: String, val personality: String, val system: String, val icon: String)
    class Named(val id: String, val name: String)
    class Category(val id: String, val name: String, val subcategories: List<Named>)
    class Intro(val description: String, val compatible: List<String>)
    class Offer(val title: String, val productIds: List<String>)
    class Picture(val picURL: String)
    /** An intro page; the seed names its pictures, the answer gives their addresses. */
    data class IntroPage(val backgroundImage: Picture, val image: Picture, val lottie: String?, val title: String,
        val description: String, val coin: Int?, val action: String?)

    private class Seed(
        val users: List<ServerStub.User>,
        val introPages: List<IntroPage>,
        val personalities: List<Personality>,
        val intros: Map<String, Intro>,
        val categories: List<Category>,
        val bubbleConfig: JsonObject,
        /** Words that a bubble message may not hold. */
        val blockedWords: List<String>,
        val offer: Offer,
    )

    /** What a user has answered. */
    class Answers {
        var gender: String? = null
        var pronoun: String? = null
        var experience: List<String> = emptyList()
        var languages: JsonObject? = null
        var categories: List<String> = emptyList()
        var work: List<String> = emptyList()
        var bubble: String? = null
        val stories = mutableListOf<Map<String, String>>()
    }

    private val gson = Gson()
    private val seed = gson.fromJson(File(SEED).readText(), Seed::class.java)
    private val answers = mutableMapOf<String, Answers>()

    init {
        seed.users.forEach { stub.addUser(it) }
    }

    /** The answers of a user, to read. */
    fun answersOf(userId: String): Answers = answers.getOrPut(userId) { Answers() }

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (path.size < 2) return null
        return when {
            path[0] == "v1" && path[1] == "onboarding" -> onboarding(method, path.drop(2), body, stub.signedIn(token))
            path[0] == "v1" && path[1] == "irl" && path.getOrNull(2) == "stories" -> stories(method, body, stub.signedIn(token))
            method == "GET" && path == listOf("v1", "offers", "current") -> seed.offer.also { stub.signedIn(token) }
            path.size == 4 && path[0] == "v1" && path[1] == "users" -> user(method, path[3], body, stub.owner(token, path[2]))
            else -> null
        }
    }

    private fun onboarding(method: String, path: List<String>, body: String, user: ServerStub.User): Any? {
        val mine = answersOf(user.id)
        return when (method to path.joinToString("/")) {
            "GET" to "intro-pages" -> seed.introPages.map {
                it.copy(backgroundImage = Picture(stub.imageUrl(it.backgroundImage.picURL)), image = Picture(stub.imageUrl(it.image.picURL)))
            }
            "GET" to "personalities" -> seed.personalities
            "GET" to "categories" -> mapOf("result" to seed.categories.map { Named(it.id, it.name) })
            "POST" to "subcategories" -> mapOf("result" to seed.categories.filter { it.id in ids(body) }.flatMap { it.subcategories })
            "POST" to "categories" -> {
                mine.categories = ids(body).filter { id -> seed.categories.any { it.id == id } }
                if (mine.categories.size < 2) throw ServerStub.Failure("E40001", "Pick at least 2 categories")
                clear(user, "needInterestsSelecting")
                mapOf("irl" to (mine.categories.size >= 2))
            }
            "POST" to "work" -> {
                mine.work = ids(body)
                clear(user, "needInterestsSelecting")
                Unit
            }
            "POST" to "gender" -> {
                val form = body.split('&').associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                val gender = form["gender"].orEmpty()
                val pronoun = form["pronoun"].orEmpty()
                if (gender.isBlank() || pronoun.isBlank()) throw ServerStub.Failure("E40002", "Pick a gender and who to meet")
                mine.gender = gender
                mine.pronoun = pronoun
                clear(user, "needGenderRecording")
                mapOf("genderStatus" to "set")
            }
            "POST" to "experience" -> {
                mine.experience = gson.fromJson(body, Array<String>::class.java).toList()
                Unit
            }
            "PUT" to "languages" -> {
                mine.languages = gson.fromJson(body, JsonObject::class.java)
                Unit
            }
            "GET" to "bubble-config" -> seed.bubbleConfig
            "POST" to "bubble" -> {
                val text = gson.fromJson(body, JsonObject::class.java)["text"].asString
                if (seed.blockedWords.any { text.contains(it, ignoreCase = true) }) {
                    throw ServerStub.Failure("E403118", "This message can't be posted")
                }
                mine.bubble = text
                clear(user, "needOnboardingBubble")
                mapOf("send" to true)
            }
            "POST" to "complete" -> {
                user.onboarding = null
                Unit
            }
            else -> {
                if (method == "GET" && path.size == 3 && path[0] == "personalities" && path[2] == "intro") {
                    val type = seed.personalities.firstOrNull { it.id == path[1] }
                        ?: throw ServerStub.Failure("E40401", "No such type")
                    val intro = seed.intros[type.personality] ?: Intro("", emptyList())
                    mapOf("id" to type.id, "title" to "You are ${type.personality}", "description" to intro.description,
                        "compatible" to intro.compatible, "step" to 0)
                } else {
                    null
                }
            }
        }
    }

    private fun stories(method: String, body: String, user: ServerStub.User): Any? {
        val mine = answersOf(user.id)
        return when (method) {
            "GET" -> mine.stories
            "POST" -> {
                val image = gson.fromJson(body, JsonObject::class.java)["image"].asString
                val story = mapOf("id" to "s${user.id}-${mine.stories.size + 1}", "image" to image)
                mine.stories += story
                clear(user, "needUploadIRL")
                story
            }
            else -> null
        }
    }

    private fun user(method: String, what: String, body: String, user: ServerStub.User): Any? {
        val request by lazy { gson.fromJson(body, JsonObject::class.java) }
        return when (method to what) {
            "POST" to "votes" -> {
                val id = request["personalityId"].asString
                val type = seed.personalities.firstOrNull { it.id == id } ?: throw ServerStub.Failure("E40401", "No such type")
                user.mbti = type.personality
                clear(user, "needMBTIRecording")
                Unit
            }
            "PUT" to "username" -> {
                val name = request["username"].asString.trim()
                if (name.isEmpty()) throw ServerStub.Failure("E40003", "Enter a username")
                if (stub.users().any { it.id != user.id && it.name.equals(name, ignoreCase = true) }) {
                    throw ServerStub.Failure("E40901", "This username is taken")
                }
                user.name = name
                clear(user, "needUsernameEditing")
                Unit
            }
            "PUT" to "birthdate" -> {
                val date = LocalDate.parse(request["birthDate"].asString)
                val age = Period.between(date, LocalDate.now()).years
                if (age < MIN_AGE) throw ServerStub.Failure("E403128", "You must be at least $MIN_AGE to join")
                user.birthday = date.toString()
                clear(user, "needBirthYearRecording")
                val adult = age >= 18
                mapOf("irl" to adult, "doIRLUploading" to adult, "doBubbleSending" to true,
                    "ageStatus" to if (adult) "adult" else "minor")
            }
            else -> null
        }
    }

    private fun ids(body: String): List<String> =
        gson.fromJson(body, JsonObject::class.java)["ids"].asJsonArray.map { it.asString }

    private fun clear(user: ServerStub.User, flag: String) {
        user.onboarding?.put(flag, false)
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/OnboardingSeed.json"
        const val MIN_AGE = 13
    }
}
