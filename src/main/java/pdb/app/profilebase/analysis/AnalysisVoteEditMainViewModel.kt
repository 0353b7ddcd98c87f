/*
 * Keeps one profile's paged list of analyses, a detail state for a single save, and a submit
 * state, each published as a StateFlow. loadAnalyses fetches one page per collection and appends
 * it to the shared analyses list. It also advances a shared cursor and a no-more flag, so later
 * calls continue from where the last one stopped. saveAnalysis either updates an existing analysis
 * and queues an update job, or checks quota, creates a new one and puts it at the front of the
 * same list. updateOptions keeps its own separate list.
 */
package pdb.app.profilebase.analysis

import androidx.lifecycle.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagedState
import pdb.app.base.ui.noMoreState
import pdb.app.common.UserViewModel
import pdb.app.repo.analysis.AnalysisDetailData
import unnamed.AnalysisJobQueue
import unnamed.AnalysisListUiState
import unnamed.AnalysisRepository
import unnamed.BugReporter
import unnamed.Codes
import unnamed.FunctionBundle
import unnamed.ListState
import unnamed.UpdateAnalysisJob
import unnamed.initial
import unnamed.isError

class AnalysisVoteEditMainViewModel : UserViewModel() {

    /**
     * Null on the first page, then replaced after each successful page; an error leaves it
     * unchanged, so a retry requests the same page.
     */
    private var nextCursor: String? = null
    /**
     * Once true, every later loadAnalyses call emits the no-more state without calling the
     * repository; nothing in this class sets it back.
     */
    private var noMore = false
    private val listState = MutableStateFlow(AnalysisListUiState(data = null))
    val listFlow: StateFlow<AnalysisListUiState> = listState
    /**
     * Grows across pages and new saves; the flows only ever receive toList copies, so later
     * changes don't alter values already published.
     */
    private val analyses = mutableListOf<AnalysisDetailData>()
    private val detailState = MutableStateFlow(AnalysisListUiState())
    val detailFlow: StateFlow<AnalysisListUiState> = detailState
    private val repository = AnalysisRepository()

    private val submitState = MutableStateFlow(AnalysisListUiState.initial())
    val submitFlow: StateFlow<AnalysisListUiState> = submitState

    /**
     * Stays null until the first updateOptions call, which turns it into a live list that is
     * returned to callers.
     */
    private var options: MutableList<AnalysisDetailData>? = null

    /**
     * The first call seeds the list from initOptions, or leaves it empty if initOptions is null.
     * Later calls keep the list unless forceUpdate is set and initOptions is non-null. Example: a
     * first call with [A, B], then a call with [C] and false returns [A, B]; with true it returns
     * [C].
     */
    fun updateOptions(
        initOptions: List<AnalysisDetailData>?,
        forceUpdate: Boolean
    ): List<AnalysisDetailData> {
        if (options == null) {
            options = mutableListOf()
            initOptions?.let {
                options?.addAll(it)
            }
        }
        if (initOptions != null && forceUpdate) {
            options?.clear()
            options?.addAll(initOptions)
        }
        return options ?: emptyList()
    }

    /**
     * A cold flow: each collection emits LOADING, then one page or ERROR or NO_MORE.
     */
    fun loadAnalyses(profileId: String): Flow<PagedState> = flow {
        if (noMore) {
            emit(PagedState.noMoreState())
            return@flow
        }
        emit(PagedState(null, ListState.LOADING))
        val result = repository.getAnalysisList(
            profileId,
            Codes.forValue(9),
            "all",
            nextCursor
        )
        if (result.error.isError(false)) {
            emit(PagedState(null, ListState.ERROR))
            return@flow
        }
        // The flag is set before the emit below, so the last page reports NO_MORE rather than
        // SUCCESS.
        if (result.data.cursor.isNoMore) {
            noMore = true
        }
        nextCursor = result.data.cursor.nextCursor

        analyses.addAll(result.data.results)
        // listState gets the whole accumulated list, while the emitted PagedState carries only
        // this page's results.
        listState.value = AnalysisListUiState(
            data = analyses.toList(),
            state = ListState.SUCCESS
        )
        emit(
            PagedState(
                result.data.results,
                if (noMore) ListState.NO_MORE else ListState.SUCCESS
            )
        )
    }.catch {
        // Exceptions thrown while fetching or emitting end here as an ERROR state; the cursor and
        // flag keep their previous values.
        BugReporter.error(TAG, it)
        emit(PagedState(null, ListState.ERROR))
    }

    fun clearDetail() {
        detailState.value = AnalysisListUiState(null, ListState.NONE)
    }

    /**
     * A non-empty analysisId means an update; a null or empty one means a create, which first
     * needs a quota check.
     */
    fun saveAnalysis(
        profileId: String,
        analysisId: String?, content: String
    ) {
        launch {
            try {
                detailState.value = AnalysisListUiState(state = ListState.LOADING)
                val result = if (!analysisId.isNullOrEmpty()) {
                    repository.updateAnalysis(profileId, analysisId, content)
                } else {
                    val hasQuota = repository.checkAnalysisQuota(profileId)
                    if (hasQuota.error.isError()) {
                        detailState.value = AnalysisListUiState(state = ListState.ERROR)
                        return@launch
                    }
                    repository.createAnalysis(profileId, content)
                }
                if (result.error.isError()) {
                    detailState.value = AnalysisListUiState(state = ListState.ERROR)
                    return@launch
                }
                val savedAnalysis = result.data.analysis
                // Set before the result is published, so detail and list collectors both see it.
                savedAnalysis.viewType = 2
                detailState.value = AnalysisListUiState(
                    data = result.data.analysis,
                    state = ListState.SUCCESS
                )

                // An edit leaves the list untouched and queues a job carrying the content and the
                // saved function list. A create puts the new analysis at index 0, so it shows
                // first.
                if (!analysisId.isNullOrEmpty()) {
                    val functions = savedAnalysis.functionList()
                    val bundle = FunctionBundle(content, functions)
                    AnalysisJobQueue.enqueue(UpdateAnalysisJob(profileId, analysisId, content, bundle = bundle))
                } else {
                    analyses.add(0, savedAnalysis)
                    listState.value = AnalysisListUiState(
                        data = analyses.toList(),
                        state = ListState.SUCCESS
                    )
                }
            } catch (t: Throwable) {
                // Any throw, including from the quota check or the queue, ends in ERROR in
                // detailState.
                detailState.value = AnalysisListUiState(state = ListState.ERROR)
                BugReporter.error(TAG, t)
            }
        }
    }

    fun resetSubmitState() {
        // Stamped with the current time, with data set to false.
        submitState.value = AnalysisListUiState(data = false, timestamp = System.currentTimeMillis())
    }
}
