/*
 * Declares onboarding's Retrofit endpoints, each a suspend call wrapped in the app's Result, plus
 * small reply shapes. Reads are GET calls; submissions POST a JSON body, except gender, which is
 * sent form-encoded. introPagesFlow turns the intro page call into a cold flow that makes the
 * request on each collection, checks the error before emitting, and emits one list.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.Result
import pdb.app.onboarding.api.BubbleReqBody
import pdb.app.onboarding.api.CategoryIDSBody
import pdb.app.onboarding.api.OnboardingBubbleConfig
import pdb.app.onboarding.api.OnboardingCategory
import pdb.app.onboarding.api.SubcategoryIDSBody
import pdb.app.repo.Personality
import pdb.app.repo.profile.Subcategory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** The server's onboarding endpoints, for the signed-in user. */
interface OnboardingApi {
    /** A page of a list. */
    class Page<T>(val result: List<T>?)

    class CategoriesResult(val irl: Boolean)

    class GenderResult(val genderStatus: String?)

    class BubbleResult(val send: Boolean?)

    /**
     * Paths have no leading slash, so Retrofit resolves them against the base URL's path instead
     * of its host root.
     */
    @GET("v1/onboarding/intro-pages")
    suspend fun getIntroPages(): Result<List<IntroPage>>

    @GET("v1/onboarding/categories")
    suspend fun getCategories(): Result<Page<OnboardingCategory>>

    /**
     * The same CategoryIDSBody shape is posted to submitCategories, on another path.
     */
    @POST("v1/onboarding/subcategories")
    suspend fun getSubcategories(@Body body: CategoryIDSBody): Result<Page<Subcategory>>

    @POST("v1/onboarding/categories")
    suspend fun submitCategories(@Body body: CategoryIDSBody): Result<CategoriesResult>

    @POST("v1/onboarding/work")
    suspend fun submitSubcategories(@Body body: SubcategoryIDSBody): Result<Any?>

    @GET("v1/onboarding/personalities")
    suspend fun getPersonalities(): Result<List<Personality>>

    /**
     * Retrofit URL-encodes id into the path segment.
     */
    @GET("v1/onboarding/personalities/{id}/intro")
    suspend fun getPersonalityIntro(@Path("id") id: String): Result<PersonalityIntroData>

    @FormUrlEncoded
    @POST("v1/onboarding/gender")
    suspend fun submitGender(@Field("gender") gender: String, @Field("pronoun") pronoun: String): Result<GenderResult>

    /**
     * The list itself is the body, so the converter writes it as a bare array, not inside an
     * object.
     */
    @POST("v1/onboarding/experience")
    suspend fun submitExperience(@Body ids: List<String>): Result<Any?>

    @POST("v1/onboarding/bubble")
    suspend fun sendBubble(@Body body: BubbleReqBody): Result<BubbleResult>

    /** Ends onboarding for the user, whatever steps are left. */
    @POST("v1/onboarding/complete")
    suspend fun complete(): Result<Any?>

    @GET("v1/onboarding/bubble-config")
    suspend fun getBubbleConfig(): Result<OnboardingBubbleConfig>
}

/** The intro pages, once; a server error fails the flow. */
fun OnboardingApi.introPagesFlow(): Flow<List<IntroPage>> = flow {
    // Runs again on every collect, so each collector makes its own request.
    val result = getIntroPages()
    result.error.throwIfError(false)
    emit(result.data)
}
