/*
 * Retry predicate that always waits first, then allows another try only for an ApiException whose
 * code doesn't start with E4, and only while the attempt count is below ten.
 */
package pdb.app.common

import kotlin.math.min
import kotlinx.coroutines.delay
import unnamed.ApiException

internal suspend fun retryShouldContinue(
    cause: Throwable,
    attempt: Long,
): Boolean {
    // Waits one second per attempt, capped at five seconds: attempt 3 waits 3000 ms, and attempt 7
    // waits 5000 ms.
    delay(min(attempt * 1_000, 5_000L))
    return !(attempt >= 10 || cause !is ApiException || cause.error.code.startsWith("E4"))
}
