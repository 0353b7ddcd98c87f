/*
 * Keeps one board for the post screen and hands it out through the JoinableBoard getters.
 * joinState is its only changing field: setJoinState writes the server's join answer and
 * updateJoinState writes a join event.
 */
package pdb.app.profilebase.board

import unnamed.JoinableBoard

/** A board as the post screen holds it: its rules, the user's join state and whether audio may be posted. */
class Board(
    private val id: String = "",
    private val name: String = "",
    private val banned: Boolean = false,
    private var joinState: Int = 0,
    private val constraints: List<String>? = null,
    val canPostAudio: Boolean = false,
) : JoinableBoard {
    override fun id() = id
    override fun name() = name
    override fun isBanned() = banned
    override fun joinState() = joinState
    override fun boardConstraints() = constraints

    /** A join that the server took (joined), or none: a pending request stays pending. */
    fun updateJoinState(joined: Boolean) {
        // minOf keeps a lower state as it is, so 0 with false stays 0 and a pending 1 with false
        // stays 1.
        joinState = if (joined) 2 else minOf(joinState, 1)
    }

    /** The state the server answered to a join: 1 pending, 2 joined. */
    fun setJoinState(state: Int) {
        joinState = state
    }
}
