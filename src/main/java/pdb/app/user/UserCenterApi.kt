/*
 * Retrofit endpoints for the user's own pages, with the bodies they send and receive. The two PUTs
 * send a one-field JSON body and get back only a status. The GETs return a Result wrapping
 * MeSummary or ProfileSettings.
 */
package pdb.app.user

import pdb.app.network.Result
import pdb.app.network.bean.NoDataResult
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.InstitutionData
import pdb.app.repo.user.WorkBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import unnamed.CardFields
import unnamed.SettingState
import unnamed.UserInfo

/** The server's endpoints of the user's own pages: the Me page and the profile settings. */
interface UserCenterApi {
    /**
     * Every call puts the user id in its path, so each request names its user explicitly.
     */
    @GET("v1/user-center/{userId}/me")
    suspend fun me(@Path("userId") userId: String): Result<MeSummary>

    @PUT("v1/user-center/{userId}/feeling")
    suspend fun setFeeling(@Path("userId") userId: String, @Body body: FeelingBody): NoDataResult

    @PUT("v1/user-center/{userId}/irl-visible")
    suspend fun setIrlVisible(@Path("userId") userId: String, @Body body: IrlVisibleBody): NoDataResult

    @GET("v1/user-center/{userId}/profile-settings")
    suspend fun profileSettings(@Path("userId") userId: String): Result<ProfileSettings>
}

class NearbyCreator(val id: String, val name: String)

/**
 * feeling and nearbyCreators are nullable types, while coins and irlVisible are not.
 */
class MeSummary(val coins: Int, val feeling: String?, val irlVisible: Boolean, val nearbyCreators: List<NearbyCreator>?)

/**
 * This and IrlVisibleBody are serialized as the request bodies of setFeeling and setIrlVisible.
 */
class FeelingBody(val feeling: String)

class IrlVisibleBody(val visible: Boolean)

/**
 * The whole profile settings page is filled from this one response. audio, tags, track and cards
 * are nullable, and the other fields are non-null by type.
 */
class ProfileSettings(
    val user: UserInfo,
    val avatarUrl: String?,
    val coverUrl: String?,
    val audio: SettingState.Audio?,
    val tags: List<String>?,
    val work: WorkBody,
    val institution: InstitutionData,
    val track: IRLTrack?,
    val music: Boolean,
    val cards: List<CardFields>?,
    val premium: Boolean,
)
