/*
 * Keeps integer counts by name in a concurrent map and announces each put on a shared flow.
 */
package pdb.app.common

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter

/**
 * A user's key-value store of counts. Each change is told as the key of the value, whose parent is
 * the key under which the value was put (so `key.parent.name` names what changed).
 */
class Store {
    class Key(val name: String, val parent: Key? = null)

    private val values = ConcurrentHashMap<String, Int>()
    /**
     * With replay 1, a new observer gets the latest change at once. tryEmit does not suspend; it
     * fails when slow observers have filled the 16 extra slots.
     */
    private val changes = MutableSharedFlow<Key>(replay = 1, extraBufferCapacity = 16)

    /**
     * A name that was never put reads as 0.
     */
    fun getInt(name: String): Int = values[name] ?: 0

    fun putInt(name: String, value: Int) {
        values[name] = value
        changes.tryEmit(Key("value", Key(name)))
    }

    /** Runs the block for the last change and each later one that the predicate accepts, until cancelled. */
    suspend fun observe(predicate: (Key?) -> Boolean, block: (Store) -> Unit) {
        changes.filter(predicate).collect { block(this) }
    }
}
