package pdb.app.im.api

import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface IMAPI {
    class BirthDate(val birthDate: String)

    /** What the server decided from the birth date: the IRL parts and the bubble the age allows. */
    class BirthResult(
        val irl: Boolean?,
        val doIRLUploading: Boolean?,
        val doBubbleSending: Boolean?,
        val ageStatus: String?,
    )

    @PUT("v1/users/{userId}/birthdate")
    suspend fun setBirthDate(@Path("userId") userId: String, @Body body: BirthDate): Result<BirthResult>
}
