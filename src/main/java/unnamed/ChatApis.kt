/*
 * Retrofit declarations for the coin and instant-chat endpoints. Every call is a suspend function
 * that returns the app's Result wrapper, and each request or response body is a data class nested
 * in its interface.
 */
package unnamed

import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Coins for chat: paid replies, the free replies left, unlocking an expired chat. */
interface CoinApi {
    /** Uses a free reply when one is left, else takes the price of a reply; E40646 when the coins do not cover it. */
    @POST("v1/coins/consume-reply")
    suspend fun consumeForReply(@Body body: ConsumeBody): Result<Consumed>

    /**
     * The free replies still left to the user, returned in FreeQuota.quota.
     */
    @GET("v1/coins/free-quota")
    suspend fun freeQuota(): Result<FreeQuota>

    /**
     * Sends the chat's cid, allowConsumeCoin and source in an UnlockBody exactly as the caller
     * gives them.
     */
    @POST("v1/coins/unlock-chat")
    suspend fun unlockChat(@Body body: UnlockBody): Result<Any?>

    data class ConsumeBody(val cid: String)

    data class Consumed(val coins: Int, val remain: Int)

    data class FreeQuota(val quota: Int)

    data class UnlockBody(val cid: String, val allowConsumeCoin: Boolean, val source: String)
}

interface InstantChatApi {
    @GET("v1/instant-chats/current")
    suspend fun current(): Result<Current>

    @POST("v1/instant-chats/{id}/leave")
    suspend fun leave(@Path("id") id: String): Result<Any?>

    @POST("v1/instant-chats/{id}/force-leave")
    suspend fun forceLeave(@Path("id") id: String): Result<Any?>

    data class Current(val active: Boolean)
}
