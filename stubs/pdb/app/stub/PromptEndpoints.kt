/*
 * Part of the server stand-in (ServerStub): the story editor's writing prompts (GET v1/irl/prompts), a page at a
 * time from the cursor given (the index of the page's first prompt); the last page names no next cursor.
 * Seeded from PromptSeed.json beside it.
 */
package pdb.app.stub

import com.google.gson.Gson
import java.io.File

class PromptEndpoints(private val stub: ServerStub, seedFile: File = File(SEED)) : ServerStub.Endpoints {
    private class Seed(val prompts: List<String>, val pageSize: Int)

    private val seed = Gson().fromJson(seedFile.readText(), Seed::class.java)

    override fun answer(method: String, path: List<String>, body: String, token: String?): Any? {
        if (method != "GET" || path != listOf("v1", "irl", "prompts")) return null
        stub.signedIn(token)
        val start = Regex("(?:^|&)cursor=(\\d+)").find(body)?.groupValues?.get(1)?.toInt() ?: 0
        val end = (start + seed.pageSize).coerceAtMost(seed.prompts.size)
        return mapOf(
            "result" to seed.prompts.subList(start.coerceIn(0, end), end),
            "cursor" to mapOf("nextCursor" to end.takeIf { it < seed.prompts.size }?.toString()),
        )
    }

    companion object {
        const val SEED = "stubs/pdb/app/stub/PromptSeed.json"
    }
}
