/*
 * Declares the profile analyses endpoints as a Retrofit interface. Each suspend function is one
 * HTTP call under v1/profiles/{profileId}/analyses and returns the network Result wrapper. The
 * nested classes are the request bodies and the response shapes. Analyses are paged by a query
 * cursor; Retrofit leaves a null query value out of the URL, and a Cursor whose isNoMore is set
 * ends the list. Reply threads are paged by a cursor in the path instead.
 */
package pdb.app.repo.analysis

import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import unnamed.CommentItem

/** The server's analyses of a profile (listed, written, edited) and the reply threads under them. */
interface AnalysisApi {
    /**
     * What reply() returns: the reply itself, with a total the server sends alongside it.
     */
    class ReplyDetail(val reply: CommentItem, val total: Int)

    /**
     * Absent fields give an empty page with no next cursor.
     */
    class ReplyPage(val results: List<CommentItem> = emptyList(), val nextCursor: String? = null)

    /**
     * replyId stays null unless the new reply names another reply.
     */
    class ReplyBody(val content: String, val replyId: String? = null)

    class ContentBody(val content: String)

    /**
     * Carries 1, -1 or 0, as vote() takes.
     */
    class VoteBody(val vote: Int)

    /**
     * isNoMore marks the last page; nextCursor is what the next analyses() call passes.
     */
    class Cursor(val isNoMore: Boolean = false, val nextCursor: String? = null)

    /**
     * A response without these fields reads as an empty page whose cursor does not say the list
     * has ended.
     */
    class ListData(val results: List<AnalysisDetailData> = emptyList(), val cursor: Cursor = Cursor())

    class AnalysisResult(val analysis: AnalysisDetailData)

    class Quota(val left: Int)

    /** A page of the profile's analyses ([type] 9: the user's own); no cursor is the first page. */
    @GET("v1/profiles/{profileId}/analyses")
    suspend fun analyses(
        @Path("profileId") profileId: String, @Query("type") type: Int, @Query("filter") filter: String, @Query("cursor") cursor: String?,
    ): Result<ListData>

    /**
     * Writes a new analysis; the result wraps the analysis created.
     */
    @POST("v1/profiles/{profileId}/analyses")
    suspend fun createAnalysis(@Path("profileId") profileId: String, @Body body: ContentBody): Result<AnalysisResult>

    /**
     * Replaces an analysis's text; the result wraps the updated analysis.
     */
    @PUT("v1/profiles/{profileId}/analyses/{id}")
    suspend fun updateAnalysis(@Path("profileId") profileId: String, @Path("id") id: String, @Body body: ContentBody): Result<AnalysisResult>

    /** Fails when the user has written all the analyses of the profile they may. */
    @GET("v1/profiles/{profileId}/analyses/quota")
    suspend fun quota(@Path("profileId") profileId: String): Result<Quota>

    /**
     * Fetches one reply of the analysis, with its total.
     */
    @GET("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}")
    suspend fun reply(@Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String): Result<ReplyDetail>

    /** A page of a reply's thread, oldest first; the cursor "0" is the first page. */
    @GET("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}/replies/{cursor}")
    suspend fun replies(
        @Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String, @Path("cursor") cursor: String,
    ): Result<ReplyPage>

    /**
     * Posts a reply under the analysis; the result is the reply created.
     */
    @POST("v1/profiles/{profileId}/analyses/{id}/replies")
    suspend fun sendReply(@Path("profileId") profileId: String, @Path("id") id: String, @Body body: ReplyBody): Result<CommentItem>

    /**
     * Replaces a reply's text; the result is the edited reply.
     */
    @PUT("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}")
    suspend fun editReply(
        @Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String, @Body body: ContentBody,
    ): Result<CommentItem>

    @DELETE("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}")
    suspend fun deleteReply(@Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String): Result<Any>

    /** 1 up, -1 down, 0 cancels the user's vote. */
    @POST("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}/votes")
    suspend fun vote(
        @Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String, @Body body: VoteBody,
    ): Result<CommentItem>
}
