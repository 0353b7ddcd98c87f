/*
 * Reads the rating experiment's variant from AbTests on every call and keeps no copy.
 */
package unnamed

/** The variant of the rating-sheet experiment that this install is in, if any. */
object ExperimentConfig {
    fun getVariant(): String? = AbTests.variant("fiveStarRating")
}
