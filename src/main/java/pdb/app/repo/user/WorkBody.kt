package pdb.app.repo.user

/** The user's work, as shown. */
class WorkBody(val display: String?)

/** The user's school or institution, as shown. */
class InstitutionData(val display: String?)
