/*
 * Immutable settings holder; limit defaults to 1024 × 1024 = 1048576, delimiter to one space.
 */
package unnamed

class ListFormat(
    val headerModifiers: List<Any> = listOf(),
    val components: List<Any> = listOf(),
    val flags: FormatFlags = FormatFlags.DEFAULT,
    val limit: Long = 1024L * 1024,
    val delimiter: String = " "
)
