/*
 * Keeps the user's speaking and learning language lists and saves each edit to the server with a
 * PUT. Every add or remove builds the complete new lists and hands them to save. save replaces the
 * exposed state only after the call goes through without an exception. Meanwhile languageLoadState
 * moves to LOADING, then to SUCCESS or ERROR. Each edit is computed from the last accepted lists,
 * not from an edit still in flight.
 */
package pdb.app.onboarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.common.UserViewModel
import pdb.app.network.Result
import retrofit2.http.Body
import retrofit2.http.PUT
import unnamed.ListState
import unnamed.UserLanguages
import unnamed.callApi
import unnamed.toastError
import unnamed.throwIfError

/** The languages the user speaks and learns, saved on the server as they change. */
class OnboardingLanguageViewModel : UserViewModel() {
    /**
     * Used through callApi; the whole UserLanguages object is sent as the body, not just the
     * changed entry.
     */
    interface LanguageApi {
        @PUT("v1/onboarding/languages")
        suspend fun save(@Body languages: UserLanguages): Result<Any?>
    }

    val languageLoadState = MutableLiveData(ListState.NONE)

    private val state = MutableStateFlow(UserLanguages())
    val languages: StateFlow<UserLanguages> = state

    /**
     * distinct stops a repeated add from duplicating: speaking [en] plus en gives [en, en], then
     * [en].
     */
    fun addSpeakingLanguage(language: String) = save(state.value.copy(speaking = (state.value.speaking + language).distinct()))

    fun addLearningLanguage(language: String) = save(state.value.copy(learning = (state.value.learning + language).distinct()))

    /**
     * Removing a language that is not listed leaves the lists unchanged, but a save call is still
     * made.
     */
    fun removeSpeakingLanguage(language: String) = save(state.value.copy(speaking = state.value.speaking - language))

    fun removeLearningLanguage(language: String) = save(state.value.copy(learning = state.value.learning - language))

    private fun save(languages: UserLanguages) {
        languageLoadState.value = ListState.LOADING
        launch {
            runCatching {
                // The answer's error goes through throwIfError, and anything thrown lands in the
                // handler below.
                callApi(LanguageApi::class.java) { it.save(languages) }.error.throwIfError()
                // Assigned only after the call, so a failed save leaves the old lists exposed and
                // only flips the load state to ERROR.
                state.value = languages
                languageLoadState.value = ListState.SUCCESS
            }.exceptionOrNull()?.let {
                it.toastError()
                languageLoadState.value = ListState.ERROR
            }
        }
    }
}
