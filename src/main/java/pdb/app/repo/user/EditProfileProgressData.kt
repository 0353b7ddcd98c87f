package pdb.app.repo.user

/** How much of the profile is filled in, in percent. */
data class EditProfileProgressData(val progress: Int)
