/*
 * Keeps the signed-in user's IRL stories in a StateFlow fed by two Retrofit calls: refresh
 * replaces the list with the server's, and upload appends the story it creates.
 * fillIrlPlaceholders pads a grid list with placeholder tiles after those stories.
 */
package unnamed

import android.content.Context
import androidx.annotation.DrawableRes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.common.UserContext
import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** An IRL story of the user: one photo. */
data class Story(val id: String, val image: String)

/** A story as a tile of a story list. */
data class StoryItem(val story: Story)

/** An empty tile of the IRL photo grid, showing the image. */
data class IrlPlaceholder(val image: Any)

interface IrlApi {
    class UploadBody(val image: String)

    @GET("v1/irl/stories")
    suspend fun stories(): Result<List<Story>>

    @POST("v1/irl/stories")
    suspend fun upload(@Body body: UploadBody): Result<Story>
}

/** The signed-in user's IRL stories (a service of the UserContext). */
class IrlService(@Suppress("unused") private val context: UserContext) {
    private val state = MutableStateFlow<List<Story>>(emptyList())
    val stories: StateFlow<List<Story>> = state

    fun storyCount(): Int = state.value.size

    suspend fun refresh() {
        val result = callApi(IrlApi::class.java) { it.stories() }
        result.error.throwIfError(false)
        // This line runs only once the error check returns, so the previous list stays in place
        // until then.
        state.value = result.data
    }

    /** Uploads the photo (its address) as a new story. */
    suspend fun upload(image: String): Story {
        val result = callApi(IrlApi::class.java) { it.upload(IrlApi.UploadBody(image)) }
        result.error.throwIfError()
        // A new list is built with the story last, so collectors of stories see a new value.
        state.value = state.value + result.data
        return result.data
    }
}

/**
 * Adds placeholder tiles after the list's stories until it holds [count] tiles and fills its last
 * row of [columns]; each shows the next of the configured placeholder images (from [offset]), or
 * [cover]. With [addTile], the first placeholder is the add tile (the cover).
 */
fun fillIrlPlaceholders(
    list: MutableList<Any>,
    context: Context,
    selfId: String,
    @DrawableRes cover: Int,
    offset: Int,
    placeholders: List<String>?,
    count: Int,
    addTile: Boolean,
    columns: Int,
) {
    var index = offset
    var first = addTile
    // The loop stops once the list holds at least count tiles and a whole number of rows; columns
    // must be above zero, because a remainder by zero throws.
    while (list.size < count || list.size % columns != 0) {
        // The add tile takes the cover without advancing index, so placeholders start at offset; a
        // null list or an index past its end also gives the cover. For example, 2 stories with
        // count 6, columns 3, addTile set, offset 1 and images [a,b,c,d] gain cover, b, c and d.
        val image: Any = if (first) cover else placeholders?.getOrNull(index++) ?: cover
        first = false
        list.add(IrlPlaceholder(image))
    }
}
