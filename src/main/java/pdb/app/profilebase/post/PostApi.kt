/*
 * Retrofit interface for the post screen and its reply thread. Every call suspends and wraps its
 * body in Result, and callers check it for an error before reading data. The nested classes are
 * the request bodies and response shapes, serialized by field name.
 */
package pdb.app.profilebase.post

import pdb.app.network.Result
import pdb.app.profilebase.board.Board
import pdb.app.repo.community.PostItem
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import unnamed.AwardsState
import unnamed.UserItemPost

/** The server's posts, comments, votes, boards, follows, collections and awards. */
interface PostApi {
    class PostDetail(val post: PostItem, val board: Board)

    /**
     * nextCursor is null on the last page, and the view models then offer no further page.
     */
    class Page(val results: List<UserItemPost> = emptyList(), val nextCursor: String? = null)

    class CommentBody(val content: String, val replyId: String? = null)

    /**
     * A null commentId votes on the post itself; a vote of 0 clears the user's vote, which is what
     * cancelVote sends.
     */
    class VoteBody(val commentId: String?, val vote: Int)

    /**
     * All three values are copied onto the voted item.
     */
    class Votes(val upCount: Int, val downCount: Int, val myVote: Int)

    class JoinState(val joinState: Int)

    class FollowBody(val follow: Boolean)

    class FollowState(val followState: String)

    class SaveBody(val type: String, val contentId: String, val folder: String)

    class Folder(val name: String, val count: Int)

    class AwardBody(val type: String, val targetId: String)

    class Supporter(val username: String, val count: Int)

    @GET("v1/posts/{postId}")
    suspend fun post(@Path("postId") postId: String): Result<PostDetail>

    /** A page of the post's comments in that order ("default", "new", "old"); the cursor "0" is the first page. */
    @GET("v1/posts/{postId}/comments/{sort}/{cursor}")
    suspend fun comments(@Path("postId") postId: String, @Path("sort") sort: String, @Path("cursor") cursor: String): Result<Page>

    /**
     * Replies are paged like comments, starting from the cursor "0".
     */
    @GET("v1/posts/{postId}/comments/{commentId}/replies/{cursor}")
    suspend fun replies(@Path("postId") postId: String, @Path("commentId") commentId: String, @Path("cursor") cursor: String): Result<Page>

    @POST("v1/posts/{postId}/comments")
    suspend fun comment(@Path("postId") postId: String, @Body body: CommentBody): Result<UserItemPost>

    @POST("v1/posts/{postId}/votes")
    suspend fun vote(@Path("postId") postId: String, @Body body: VoteBody): Result<Votes>

    @POST("v1/boards/{boardId}/join")
    suspend fun join(@Path("boardId") boardId: String): Result<JoinState>

    /**
     * A PUT with follow set to true or false sets the state either way; the returned followState
     * is stored on the author and broadcast.
     */
    @PUT("v1/users/{userId}/follow")
    suspend fun follow(@Path("userId") userId: String, @Body body: FollowBody): Result<FollowState>

    @POST("v1/users/{userId}/block")
    suspend fun block(@Path("userId") userId: String): Result<Any>

    @GET("v1/collections/folders")
    suspend fun folders(): Result<List<Folder>>

    @POST("v1/collections")
    suspend fun save(@Body body: SaveBody): Result<Folder>

    @POST("v1/awards")
    suspend fun award(@Body body: AwardBody): Result<AwardsState>

    @GET("v1/awards/{type}/{targetId}")
    suspend fun supporters(@Path("type") type: String, @Path("targetId") targetId: String): Result<List<Supporter>>
}
