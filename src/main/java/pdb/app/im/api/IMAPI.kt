/*
 * Retrofit endpoints for one-to-one chat: birth date, chat requests, blocking, relation, profiles,
 * prompts, history, read receipts and chat lookup. Two extensions wrap single calls as cold flows
 * that check the error before emitting, for callers that work with Flow.
 */
package pdb.app.im.api

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import unnamed.ReadEvent
import unnamed.checkError

interface IMAPI {
    /**
     * BirthConfirmActivity sends it as year-month-day, e.g. "2001-03-07".
     */
    class BirthDate(val birthDate: String)

    /** What the server decided from the birth date: the IRL parts and the bubble the age allows. */
    class BirthResult(
        val irl: Boolean?,
        val doIRLUploading: Boolean?,
        val doBubbleSending: Boolean?,
        val ageStatus: String?,
    )

    /**
     * The user id goes in the path and the date in the body. Each flag in the answer may be null.
     */
    @PUT("v1/users/{userId}/birthdate")
    suspend fun setBirthDate(@Path("userId") userId: String, @Body body: BirthDate): Result<BirthResult>

    /**
     * Accept, reject and block all name the other user with TargetUserID.
     */
    @POST("v1/im/requests/accept")
    suspend fun acceptRequest(@Body body: TargetUserID): Result<Any?>

    @POST("v1/im/requests/reject")
    suspend fun rejectRequest(@Body body: TargetUserID): Result<Any?>

    @POST("v1/im/block")
    suspend fun blockUser(@Body body: TargetUserID): Result<Any?>

    @GET("v1/im/relation/{uid}")
    suspend fun relation(@Path("uid") uid: String): Result<Relation>

    @GET("v1/im/users/{uid}")
    suspend fun userProfile(@Path("uid") uid: String): Result<ChatProfile>

    @GET("v1/im/prompts/latest")
    suspend fun latestPrompts(): Result<Prompts>

    @POST("v1/im/chats/clear")
    suspend fun clearHistory(@Body body: ClearBody): Result<Any?>

    @POST("v1/im/reads")
    suspend fun reportRead(@Body event: ReadEvent): Result<Any?>

    /** The chat with a user or a service, made when there is none and [ChatInfoBody.createIfNotExist]. */
    @POST("v1/im/chats/info")
    suspend fun chatInfo(@Body body: ChatInfoBody): Result<ChatInfoData>

    data class TargetUserID(val uid: String)

    /**
     * Names the chat whose history clearHistory clears.
     */
    data class ClearBody(val cid: String)
}

data class Relation(val blocked: Boolean, val followed: Boolean)

data class ChatProfile(val id: String, val name: String, val avatar: String?, val badges: List<String>?, val joinTime: Long?)

data class Prompts(val result: List<Any>?)

/** The relation to that user, read from the server (once; [watch] is the caller's wish to follow it). */
fun IMAPI.fetchRelation(targetUserId: String, watch: Boolean): Flow<Relation> = flow {
    /**
     * Cold flow: each collection sends one request and emits at most one value, after checkError
     * has seen the error.
     */
    val result = relation(targetUserId)
    result.error.checkError()
    emit(result.data)
}

/** The chat with that user or service, from the server (made when missing and [createIfNotExist]). */
fun IMAPI.fetchChatInfo(serviceID: String?, targetUID: String?, createIfNotExist: Boolean): Flow<ChatInfoData> = flow {
    // The three arguments go unchanged into ChatInfoBody.
    val result = chatInfo(ChatInfoBody(serviceID, targetUID, createIfNotExist))
    result.error.checkError()
    emit(result.data)
}
