/*
 * Declares one read-only Int that each implementing row supplies.
 */
package unnamed

/** A row of a profile list; the type picks the row's look. */
interface ProfileSource {
    val viewHolderType: Int
}
