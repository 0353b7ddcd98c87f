package androidx.lifecycle

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.Logger

/**
 * The app's launch for view models (not an AndroidX function): a coroutine in viewModelScope, dispatched
 * through Dispatchers.Main rather than run at once, so that it runs outside any event loop and an Unconfined
 * collector handles each value it sets before the next. A failure is logged; the job's completion handlers see it.
 */
fun ViewModel.launch(block: suspend CoroutineScope.() -> Unit): Job =
    viewModelScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, e -> Logger.error("ViewModel", e) }, block = block)
