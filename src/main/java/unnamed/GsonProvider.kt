/*
 * Builds one Gson for the process, with a custom reader for User, and always hands out that same
 * instance. The reader pulls each known field by name from the JSON object and calls User's
 * constructor. Fields it does not name are ignored, and missing ones get defaults.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import pdb.app.repo.user.User

/** The app's one Gson, shared by the API client and the cache. */
object GsonProvider {
    // User repeats UserItem's id, username and avatar (and has badges of its own), which Gson's field reader
    // refuses as names given twice; a User is read through its constructor instead.
    private val gson = GsonBuilder()
        .registerTypeAdapter(User::class.java, JsonDeserializer { json, _, context ->
            val fields = json.asJsonObject
            // Absent and JSON-null fields both come back as null.
            fun field(name: String) = fields[name]?.takeUnless { it.isJsonNull }
            // A field holding a JSON object makes asString throw, which fails the parse.
            fun string(name: String) = field(name)?.asString
            // A missing id or username becomes an empty string and a missing followed becomes
            // false; other absent fields stay null. Badges are read with a List<String> type
            // token, while personalities use a raw List, so their elements come back as Gson's
            // default types.
            User(
                string("id").orEmpty(), string("username").orEmpty(), string("avatar"), string("bio"), string("name"),
                string("region"), string("genderStatus"), string("mbti"), field("followed")?.asBoolean ?: false,
                context.deserialize(field("badges"), object : TypeToken<List<String>>() {}.type), field("joinTime")?.asLong,
                context.deserialize(field("personalities"), List::class.java), string("recommendReason"),
            )
        })
        .create()

    /**
     * Returns the one shared instance every time.
     */
    fun gson(): Gson = gson
}
