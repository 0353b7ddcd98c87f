package pdb.app.repo.analysis

import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import unnamed.CommentItem

/** The server's analyses of a profile and the reply threads under them. */
interface AnalysisApi {
    class ReplyDetail(val reply: CommentItem, val total: Int)

    class ReplyPage(val results: List<CommentItem> = emptyList(), val nextCursor: String? = null)

    class ReplyBody(val content: String, val replyId: String? = null)

    class ContentBody(val content: String)

    class VoteBody(val vote: Int)

    @GET("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}")
    suspend fun reply(@Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String): Result<ReplyDetail>

    /** A page of a reply's thread, oldest first; the cursor "0" is the first page. */
    @GET("v1/profiles/{profileId}/analyses/{id}/replies/{replyId}/replies/{cursor}")
    suspend fun replies(
        @Path("profileId") profileId: String, @Path("id") id: String, @Path("replyId") replyId: String, @Path("cursor") cursor: String,
    ): Result<ReplyPage>

    @POST("v1/profiles/{profileId}/analyses/{id}/replies")
    suspend fun sendReply(@Path("profileId") profileId: String, @Path("id") id: String, @Body body: ReplyBody): Result<CommentItem>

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
