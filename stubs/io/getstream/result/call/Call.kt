/*
 * Stands in for Stream's call type (io.getstream:stream-result-call, not served). The work of a
 * call is done in process by the chat stand-in (ChatService); a failure thrown by it becomes a
 * Result.Failure.
 */
package io.getstream.result.call

import io.getstream.result.Error
import io.getstream.result.Result

interface Call<T : Any> {
    fun execute(): Result<T>

    fun enqueue(callback: Callback<T>)

    fun enqueue() = enqueue { }

    suspend fun await(): Result<T> = execute()

    fun interface Callback<T : Any> {
        fun onResult(result: Result<T>)
    }
}

/** A call that runs [work] when it is executed or enqueued, and answers its outcome at once. */
class WorkCall<T : Any>(private val work: () -> T) : Call<T> {
    override fun execute(): Result<T> = try {
        Result.Success(work())
    } catch (e: Exception) {
        Result.Failure(Error.ThrowableError(e.message ?: e.toString(), e))
    }

    /**
     * The work and the callback run at once on the caller's thread, where Stream's enqueue runs
     * the call in the background and answers later.
     */
    override fun enqueue(callback: Call.Callback<T>) = callback.onResult(execute())
}
