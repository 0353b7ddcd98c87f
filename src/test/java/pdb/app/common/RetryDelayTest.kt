/*
 * Checks retryShouldContinue under runTest, whose virtual clock makes its waits measurable. A
 * server error waits for the attempt number in seconds, at most five. The tenth attempt, a client
 * error and other exceptions all stop the retries.
 */
package pdb.app.common

import java.io.IOException
import kotlinx.coroutines.test.currentTime
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import pdb.app.network.ApiError
import unnamed.ApiException

class RetryDelayTest {
    private val serverError = ApiException(ApiError("E50001", "busy"))

    @Test
    fun retriesAServerErrorAfterAWaitOfAttemptSecondsUpToFive() = runTest {
        assertTrue(retryShouldContinue(serverError, 3))
        assertEquals(3_000, currentTime)
        assertTrue(retryShouldContinue(serverError, 7))
        // Attempt 7 waits only the 5-second cap, so the clock goes from 3000 to 8000.
        assertEquals(8_000, currentTime)
    }

    @Test
    fun stopsAtTheTenthAttemptOnClientErrorsAndOnOtherFailures() = runTest {
        assertFalse(retryShouldContinue(serverError, 10))
        assertFalse(retryShouldContinue(ApiException(ApiError("E40401", "gone")), 1))
        assertFalse(retryShouldContinue(IOException("offline"), 1))
    }
}
