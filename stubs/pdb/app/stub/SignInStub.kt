/*
 * Stands in for the app's sign-in (not rebuilt): signs a local user in by name against the server
 * stand-in (ServerStub) and starts that user's session.
 */
package pdb.app.stub

import pdb.app.common.UserContext
import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.POST
import unnamed.ApiException
import unnamed.callApi
import unnamed.handleError

object SignInStub {
    const val LOCAL_USER = "local"

    interface SignInApi {
        @POST("v1/auth/signin")
        suspend fun signIn(@Body body: SignInBody): Result<Session>
    }

    class SignInBody(val name: String)

    class Session(val userId: String, val token: String)

    /** The setting that names another seeded user for the start to sign in (the local user when unset). */
    const val USER_SETTING = "pdb.signin.user"

    suspend fun signIn(name: String = System.getProperty(USER_SETTING) ?: LOCAL_USER): UserContext {
        val result = callApi(SignInApi::class.java) { it.signIn(SignInBody(name)) }
        if (result.error.handleError(false)) throw ApiException(result.error)
        return UserContext.signIn(result.data.userId, result.data.token)
    }
}
