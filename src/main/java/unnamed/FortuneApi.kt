package unnamed

import pdb.app.network.Result
import retrofit2.http.GET
import retrofit2.http.Path

/** The subconscious (fortune) endpoints; fortune() is the signed-in user's. */
interface FortuneApi {
    @GET("v1/fortune")
    suspend fun fortune(): Result<FortuneState>

    @GET("v1/users/{userId}/tokens")
    suspend fun tokens(@Path("userId") userId: String): Result<FortuneTokens>
}

/** Whether the user has asked; the fortune is null until then. */
class FortuneState(val asked: Boolean, val fortune: Fortune?)

class Fortune(val resolved: Boolean?, val read: Boolean?)

class FortuneTokens(val giftTokens: Int)
