package unnamed

/** The load state of a list. */
enum class ListState { LOADING, SUCCESS, EMPTY, ERROR, NONE, NO_MORE, RESET, REQUEST_NEXT }
