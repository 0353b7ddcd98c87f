package unnamed

/** A story on a profile (an IRL story), as events name it. */
data class ProfileStory(val id: String, val profileId: String)
