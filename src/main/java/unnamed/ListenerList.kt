/*
 * Holds boolean listeners and calls each of them in turn, iterating over a snapshot copy of the
 * list.
 */
package unnamed

/** The listeners of a [ListenerHost]. */
class ListenerList {
    private val listeners = mutableListOf<(Boolean) -> Unit>()

    fun dispatch(param: Boolean) {
        listeners.toList().forEach { it(param) }
    }
}
