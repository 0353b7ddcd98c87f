package pdb.app.user.profile

import pdb.app.network.Result
import pdb.app.repo.irl.IRLTrack
import pdb.app.repo.user.User
import retrofit2.http.GET
import retrofit2.http.Path
import unnamed.StoryItem
import unnamed.StoryTrack

/** The server's profiles: a user's (or a personality's) stories with their music. */
interface ProfileApi {
    @GET("v1/profiles/{id}/story-track")
    suspend fun storyTrack(@Path("id") id: String): Result<StoryTrackData>
}

/** A story track as the server sends it. */
class StoryTrackData(val id: String, val stories: List<StoryItem>, val user: User, val irlTrack: IRLTrack?, val expType: String?) {
    fun toTrack(): StoryTrack = StoryTrack(id, stories, user, irlTrack, expType)
}
