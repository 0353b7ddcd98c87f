package unnamed

/** The load state of a list as its footer row shows it. */
enum class ListViewState { NONE, LOADING, SUCCESS, EMPTY, ERROR }

/** A finished load with no rows: the empty row, or the error row after a failure. */
fun toEmptyState(state: ListViewState): ListViewState =
    if (state == ListViewState.ERROR) ListViewState.ERROR else ListViewState.EMPTY
