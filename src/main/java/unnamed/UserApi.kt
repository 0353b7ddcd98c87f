/*
 * Declares the Retrofit endpoints for one user's data. Each suspend call puts its userId into the
 * {userId} path segment and returns the server's payload wrapped in Result. The GETs read info,
 * configs, profile-edit progress and the premium banner. vote and updateUsername send a serialized
 * body and type the payload as Any?, so they carry no typed data back.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.network.UserConfigs
import pdb.app.repo.user.EditProfileProgressData
import pdb.app.repo.user.PremiumBannerData
import pdb.app.repo.analysis.VoteReqBody
import pdb.app.repo.user.UpdateUsernameBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface UserApi {
    @GET("v1/users/{userId}/info")
    suspend fun userInfo(@Path("userId") userId: String): Result<UserInfo>

    @GET("v1/users/{userId}/configs")
    suspend fun userConfigs(@Path("userId") userId: String): Result<UserConfigs>

    @GET("v1/users/{userId}/edit-profile-progress")
    suspend fun editProfileProgress(@Path("userId") userId: String): Result<EditProfileProgressData>

    @GET("v1/users/{userId}/premium-banner")
    suspend fun premiumBanner(@Path("userId") userId: String): Result<PremiumBannerData>

    @POST("v1/users/{userId}/votes")
    suspend fun vote(@Path("userId") userId: String, @Body body: VoteReqBody): Result<Any?>

    @PUT("v1/users/{userId}/username")
    suspend fun updateUsername(@Path("userId") userId: String, @Body body: UpdateUsernameBody): Result<Any?>
}
