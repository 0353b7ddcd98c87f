/*
 * Retrofit endpoints for group chats, each a suspend call that returns the server's Result wrapper
 * with the group id in the path. The data classes below are their request bodies and answers.
 */
package pdb.app.im.api

import pdb.app.network.Result
import pdb.app.repo.user.User
import unnamed.AwardsState
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** Group chats: info, join, quit, reports and moderation of messages. */
interface GroupApi {
    /**
     * Returns the chat, whether the user must join, and the members in one call.
     */
    @GET("v1/groups/{gid}")
    suspend fun getGroupInfo(@Path("gid") gid: String): Result<GroupInfo>

    /**
     * The join request sends its one string in JoinGroupBody.content.
     */
    @POST("v1/groups/{gid}/join")
    suspend fun joinGroup(@Path("gid") gid: String, @Body body: JoinGroupBody): Result<Any?>

    /**
     * Quit and report send nothing beyond the group id, and their answers are not typed.
     */
    @POST("v1/groups/{gid}/quit")
    suspend fun quitGroup(@Path("gid") gid: String): Result<Any?>

    @POST("v1/groups/{gid}/report")
    suspend fun reportGroup(@Path("gid") gid: String): Result<Any?>

    /** A member's card: the user, the awards given to them in the group and the link to all their awards. */
    @GET("v1/groups/{gid}/users/{uid}/awards")
    suspend fun fetchGroupUserAwards(@Path("gid") gid: String, @Path("uid") uid: String): Result<GroupUserAwards>

    /** Gives the member an award in the group (one gift token). */
    @POST("v1/groups/{gid}/users/{uid}/awards")
    suspend fun awardUser(@Path("gid") gid: String, @Path("uid") uid: String): Result<AwardsState>

    /** [action]: report, hide or delete. */
    @POST("v1/groups/{gid}/messages/{mid}/{action}")
    suspend fun messageAction(@Path("gid") gid: String, @Path("mid") mid: String, @Path("action") action: String): Result<Any?>
}

data class JoinGroupBody(val content: String)

/** A group; [needWatch] when the user is not a member yet. */
data class GroupInfo(val groupChat: GroupChat, val needWatch: Boolean, val members: List<GroupMember>)

/**
 * A group's chat carries both its own id and a cid, the field ChatIntentData also uses for a
 * channel.
 */
data class GroupChat(val id: String, val name: String?, val cid: String)

data class GroupMember(val userId: String, val role: String?)

/**
 * The answer of fetchGroupUserAwards; jump may be null.
 */
data class GroupUserAwards(val awards: AwardsState, val user: User, val jump: String?)
