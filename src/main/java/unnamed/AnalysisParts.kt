/*
 * Gathers the analysis feature's pieces. Each repository call creates the AnalysisApi service
 * through callApi and returns its Result. The data classes carry an edit's text and functions. A
 * saved edit is wrapped in an UpdateAnalysisJob and posted on the app's event bus. Small helpers
 * cover errors, dates and pixel sizes.
 */
package unnamed

import java.text.DateFormat
import java.util.Date
import pdb.app.network.Result
import pdb.app.repo.analysis.AnalysisApi

/** A card of the user's analyses. */
interface AnalysisItem {
    fun id(): String
    fun content(): CharSequence
    fun timestamp(): Long
    fun characterCount(): Int
    fun editContent(content: String)
}

/** A list request's type, as the server takes it. */
class Codes private constructor(val value: Int) {
    companion object {
        /**
         * Accepts any integer without checking it; each call makes a new instance, and as the
         * class does not override equals, two Codes of the same value are not equal.
         */
        fun forValue(value: Int): Codes = Codes(value)
    }
}

/** The analyses of a profile on the server. */
class AnalysisRepository {
    /**
     * Sends the code as its raw integer and passes the cursor through as given, null included.
     */
    suspend fun getAnalysisList(profileId: String, code: Codes, filter: String, cursor: String?): Result<AnalysisApi.ListData> =
        callApi(AnalysisApi::class.java) { it.analyses(profileId, code.value, filter, cursor) }

    suspend fun createAnalysis(profileId: String, content: String): Result<AnalysisApi.AnalysisResult> =
        callApi(AnalysisApi::class.java) { it.createAnalysis(profileId, AnalysisApi.ContentBody(content)) }

    suspend fun updateAnalysis(profileId: String, analysisId: String, content: String): Result<AnalysisApi.AnalysisResult> =
        callApi(AnalysisApi::class.java) { it.updateAnalysis(profileId, analysisId, AnalysisApi.ContentBody(content)) }

    suspend fun checkAnalysisQuota(profileId: String): Result<AnalysisApi.Quota> =
        callApi(AnalysisApi::class.java) { it.quota(profileId) }
}

/** An analysis's text with the cognitive functions it names. */
data class FunctionBundle(val content: String, val functions: List<String>)

/** An edit of an analysis, saved on the server, for the other screens that show it. */
data class UpdateAnalysisJob(val profileId: String, val analysisId: String, val content: String, val bundle: FunctionBundle)

/** Hands each saved edit on to the screens that show the analysis, through the app's bus. */
object AnalysisJobQueue {
    fun enqueue(job: UpdateAnalysisJob) = EventBus.post(job)
}

/** Crash reports are not rebuilt: the failure goes to the log. */
object BugReporter {
    fun error(tag: String, t: Throwable) = Logger.error(tag, t)
}

/** A screen's option; on unless the screen says otherwise. */
interface ScreenOption {
    fun isEnabled(): Boolean = true
}

/** A date as the user's locale writes it. */
object DateFormatter {
    /**
     * Reads the default locale's medium date style on every call, so a change of language shows on
     * the next format.
     */
    fun format(timestamp: Long): String = DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(timestamp))
}

/** Density-independent pixels to pixels. */
val Int.dp: Int get() = dpToPx()
