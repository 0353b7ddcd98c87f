/*
 * Pairs each vote direction with the integer the server takes; up() and down() give Java callers
 * static access.
 */
package pdb.app.repo.common

/** A vote's direction, as the server takes it (1 up, -1 down). */
enum class VoteType(val value: Int) {
    UP(1), DOWN(-1);

    companion object {
        @JvmStatic
        fun up() = UP

        @JvmStatic
        fun down() = DOWN
    }
}
