/*
 * Declares the community endpoints as Retrofit suspend functions, together with the response
 * shapes they return. Paths are filled from the @Path arguments, so feed("local") requests
 * v1/community/feeds/local. The POST calls return NoDataResult.
 */
package pdb.app.community

import pdb.app.network.CMSBanner
import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The community's endpoints. */
interface CommunityApi {
    /** A feed's posts, newest first: boards, gallery, following or local. */
    @GET("v1/community/feeds/{type}")
    suspend fun feed(@Path("type") type: String): Result<List<FeedPost>>

    /** A page of the community cards row: the user's boards, recently visited first, then the explore card. */
    @GET("v1/community/cards/{page}")
    suspend fun cards(@Path("page") page: Int): Result<CardsPage>

    /**
     * Posts a visit to the board with that id; only the result comes back.
     */
    @POST("v1/community/boards/{id}/visit")
    suspend fun visitBoard(@Path("id") boardId: String): NoDataResult

    /** The user's CMS banner: none or one. */
    @GET("v1/community/users/{userId}/banner")
    suspend fun banner(@Path("userId") userId: String): Result<List<CMSBanner>>

    /**
     * Both ids are parts of the path: the user's first, then the banner's.
     */
    @POST("v1/community/users/{userId}/banner/{id}/close")
    suspend fun closeBanner(@Path("userId") userId: String, @Path("id") bannerId: String): NoDataResult
}

/** A post of a feed, with its author's in-real-life info (work, school, city; see IRLUserMoreInfoParts). */
class FeedPost(
    val id: String, val title: String?, val content: String?, val authorName: String, val image: String?,
    val authorMoreInfo: List<String?>?,
)

/**
 * hasMore tells whether a further page number should be requested.
 */
class CardsPage(val cards: List<CardDataBase<CommunityCardItem>>, val hasMore: Boolean)

/** A card of the community cards row: a board ("board", with its data) or the card that opens the boards to explore ("explore"). */
class CardDataBase<T>(val type: String, val data: T?)

class CommunityCardItem(val id: String, val name: String, val members: Int)
