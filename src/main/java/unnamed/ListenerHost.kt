/*
 * A single-method type through which a boolean change is announced to listeners.
 */
package unnamed

/** A host that tells its listeners of a change. */
interface ListenerHost {
    fun notifyListeners(param: Boolean)
}
