package pdb.app.repo.analysis

/** A user's written analysis of a profile's type. */
data class Analysis(val id: String, val content: String)
