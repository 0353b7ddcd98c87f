/*
 * Carries a new username as a request body.
 */
package pdb.app.repo.user

class UpdateUsernameBody(val username: String)
