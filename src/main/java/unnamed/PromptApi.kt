/*
 * A Retrofit call for a page of story prompts, plus the types that wrap each prompt string for the
 * list. Retrofit leaves a null cursor out of the URL entirely, so the first request carries no
 * cursor query.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.subconscious.Cursor
import retrofit2.http.GET
import retrofit2.http.Query

/** The story editor's writing prompts, a page at a time; a null cursor asks for the first page. */
interface PromptApi {
    @GET("v1/irl/prompts")
    suspend fun fetchPrompts(@Query("cursor") cursor: String?): Result<PromptPage>
}

/** A page of prompts; [cursor] names the next page (null: the list starts again). */
class PromptPage(val result: List<String>?, val cursor: Cursor)

/** A prompt chip of the editor's prompt list. */
interface PromptItem {
    val content: String
}

data class PromptData(override val content: String) : PromptItem
