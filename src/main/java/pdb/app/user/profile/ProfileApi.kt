package pdb.app.user.profile

import pdb.app.network.Result
import retrofit2.http.GET
import retrofit2.http.Path
import unnamed.StoryTrack

/** The server's profiles: a user's (or a personality's) stories with their music. */
interface ProfileApi {
    @GET("v1/profiles/{id}/story-track")
    suspend fun storyTrack(@Path("id") id: String): Result<StoryTrack>
}
