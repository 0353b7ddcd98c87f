/*
 * Declares the subconscious (fortune) endpoints as Retrofit suspend calls, each wrapping its
 * payload in Result. A user asks with ask, which sends form fields, then reads the answer through
 * fortune or fortune(id), marks it read and leaves like or dislike feedback. tokens and configs
 * tell the screen what the user can do. Overloads share names but not paths, so tokens() and
 * tokens(userId) reach different URLs.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.subconscious.FeedbackBody
import pdb.app.repo.subconscious.QuestionCards
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The subconscious screen's name for [FortuneApi]. */
typealias SubconsciousApi = FortuneApi

/** The subconscious (fortune) endpoints; fortune() is the signed-in user's. */
interface FortuneApi {
    @GET("v1/fortune")
    suspend fun fortune(): Result<FortuneState>

    /**
     * Another user's tokens, by the id in the path.
     */
    @GET("v1/users/{userId}/tokens")
    suspend fun tokens(@Path("userId") userId: String): Result<FortuneTokens>

    /** The same as [fortune]: the user's current fortune. */
    @GET("v1/fortune")
    suspend fun currentFortune(): Result<FortuneState>

    /**
     * One fortune by its id; Kotlin picks this overload when an id is passed.
     */
    @GET("v1/fortune/{id}")
    suspend fun fortune(@Path("id") id: String): Result<FortuneState>

    /** A page of question cards; a null cursor asks for the first. */
    @GET("v1/fortune/questions")
    suspend fun questionCards(@Query("cursor") cursor: String?): Result<QuestionCards>

    /** Asks a typed question (no id) or a question card's (its id); the fortune comes back unresolved. */
    @FormUrlEncoded
    @POST("v1/fortune")
    suspend fun ask(@Field("content") content: String, @Field("id") id: String?): Result<FortuneState>

    /**
     * Shares its path with dislike and differs only in the default body, so a body passed in
     * decides which feedback is sent.
     */
    @POST("v1/fortune/{id}/feedback")
    suspend fun like(@Path("id") id: String, @Body body: FeedbackBody = FeedbackBody.like()): Result<Any?>

    @POST("v1/fortune/{id}/feedback")
    suspend fun dislike(@Path("id") id: String, @Body body: FeedbackBody = FeedbackBody.dislike()): Result<Any?>

    /**
     * Marks the fortune read; the payload is untyped.
     */
    @POST("v1/fortune/{id}/read")
    suspend fun read(@Path("id") id: String): Result<Any?>

    /** The signed-in user's tokens: those to ask with, and of them the gifted ones. */
    @GET("v1/fortune/tokens")
    suspend fun tokens(): Result<FortuneTokens>

    @GET("v1/fortune/configs")
    suspend fun configs(): Result<SubconsciousConfigs>
}

/** Whether the user has asked; the fortune is null until then. */
class FortuneState(val asked: Boolean, val fortune: Fortune?)

/**
 * Points at the repo's Fortune, so both names are one type.
 */
typealias Fortune = pdb.app.repo.subconscious.Fortune

class FortuneTokens(val giftTokens: Int, val tokens: Int)
