package pdb.app.repo.profile

/** A subcategory (work, field) of an interest category. */
data class Subcategory(val id: String, val name: String)
