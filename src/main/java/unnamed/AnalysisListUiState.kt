/*
 * Bundles a screen's data with its load state and a stamp; data() and state() return the
 * properties, and initial() gives null data, ListState.NONE and a zero timestamp.
 */
package unnamed

/** A screen's data (a list, one item or a flag) with its load state; [timestamp] tells equal values apart. */
data class AnalysisListUiState(val data: Any? = null, val state: ListState = ListState.NONE, val timestamp: Long = 0) {
    fun data(): Any? = data

    fun state(): ListState = state

    companion object
}

fun AnalysisListUiState.Companion.initial(): AnalysisListUiState = AnalysisListUiState()
