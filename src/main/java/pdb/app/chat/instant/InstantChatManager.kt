/*
 * Holds the user's instant-chat status as an observable StateFlow and reloads it from the server
 * on request. refresh launches on AppScope, so the value changes later, never within the call;
 * NONE means the status is not yet known.
 */
package pdb.app.chat.instant

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import unnamed.AppScope
import unnamed.InstantChatApi
import unnamed.callApi
import unnamed.checkError
import unnamed.printWarning

/** The user's instant chat, as the server tells it. */
object InstantChatManager {
    enum class Status { NONE, ACTIVE, EXIT }

    private val _state = MutableStateFlow(Status.NONE)
    val state: StateFlow<Status> = _state

    /** Reads the state again; without [force] only when none is known. */
    fun refresh(force: Boolean) {
        // A failed call leaves NONE in place, so the next non-forced refresh tries again.
        if (!force && _state.value != Status.NONE) return
        AppScope.launch {
            runCatching {
                val result = callApi(InstantChatApi::class.java) { it.current() }
                result.error.checkError()
                _state.value = if (result.data.active) Status.ACTIVE else Status.EXIT
            }.onFailure { it.printWarning() }
        }
    }
}
