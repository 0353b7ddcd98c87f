/*
 * Stands in for Stream's result types (io.getstream:stream-result, not served): a call's outcome,
 * a value or an error. Only the members that the app calls.
 */
package io.getstream.result

/**
 * Stream's own Error also has a NetworkError case, which this stub leaves out.
 */
sealed class Error {
    abstract val message: String

    data class GenericError(override val message: String) : Error()

    data class ThrowableError(override val message: String, val cause: Throwable) : Error()
}

sealed class Result<out A : Any> {
    data class Success<out A : Any>(val value: A) : Result<A>()

    data class Failure(val value: Error) : Result<Nothing>()

    fun errorOrNull(): Error? = (this as? Failure)?.value

    fun getOrNull(): A? = (this as? Success)?.value
}
