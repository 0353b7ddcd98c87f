/*
 * Generic server answer types that pair response data with an error code and message.
 */
package pdb.app.network

/** The server's answer: its data, and its error (an empty code when there is none). */
class Result<T>(val data: T, val error: ApiError)

class ApiError(val code: String, val message: String)
