package pdb.app.repo.analysis

/** A vote for a personality type (the type's id) in one of the vote's categories. */
class VoteReqBody(val category: String, val personalityId: String)
