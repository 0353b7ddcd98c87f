package pdb.app.repo.auth

/** What the user still has to do in onboarding; null in the user info once it is done. */
data class UserOnboarding(
    val needMBTIRecording: Boolean,
    val needBirthYearRecording: Boolean,
    val needGenderRecording: Boolean,
    val needUsernameEditing: Boolean,
    val needUploadIRL: Boolean,
    val needInterestsSelecting: Boolean,
    val needIRLIntro: Boolean = false,
    val needOnboardingBubble: Boolean = false,
)
