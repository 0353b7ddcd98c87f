/*
 * A read-only view of a board: its id, name, ban flag, join state and rule list, with every value
 * supplied by the implementer.
 */
package unnamed

/** A board that a user can join: its ban, join state (0 none, 1 pending, 2 joined) and rules. */
interface JoinableBoard {
    fun id(): String

    fun name(): String

    fun isBanned(): Boolean

    fun joinState(): Int

    /** The board's rules, such as "join_to_reply"; null when it has none. */
    fun boardConstraints(): List<String>?
}
