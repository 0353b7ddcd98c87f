/*
 * Models one signed-in session and the process-wide pointer to it. signIn builds a session,
 * publishes it in the companion's session flow, then loads the user's info and configs in that
 * order. The static helpers all read that flow's current value, so they see a user only after
 * signIn has published one. Each session holds its own state flows, counts store, service
 * registry, event bus and Main-dispatcher coroutine scope.
 */
package pdb.app.common

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pdb.app.base.router.Router
import kotlinx.coroutines.flow.map
import pdb.app.network.UserConfigs
import pdb.app.repo.user.EditProfileProgressData
import unnamed.ApiClient
import unnamed.EventBus
import unnamed.OnboardingApi
import unnamed.UserApi
import unnamed.UserInfo
import unnamed.callApi
import unnamed.handleError

/**
 * The signed-in user's session: the user's info and configs as observable state, a registry of
 * per-user services and a per-user event bus. [get] is the current one.
 */
class UserContext private constructor(private val userId: String, internal val token: String) {
    private val userInfoState = MutableStateFlow<UserInfo?>(null)
    val userInfo: StateFlow<UserInfo?> = userInfoState

    /**
     * Starts from default configs rather than null, so readers always have a value.
     */
    private val userConfigsState = MutableStateFlow(UserConfigs())
    val userConfigs: StateFlow<UserConfigs> = userConfigsState

    val editProfileProgress = MutableLiveData<EditProfileProgressData?>()

    private val store = Store()

    /**
     * Keyed by class: registering a second instance of a class replaces the first, and getService
     * builds one when none is present.
     */
    private val services = ConcurrentHashMap<Class<*>, Any>()
    private val events = EventBus()

    fun userId(): String = userId

    val uid: String get() = userId

    /**
     * Empty until the info has loaded.
     */
    val username: String get() = userInfo.value?.username.orEmpty()

    val isPro: Boolean get() = userInfo.value?.isProUser == true
    fun userInfo(): StateFlow<UserInfo?> = userInfo

    /** This session while it is the current one, else null. */
    fun sessionFlow(): Flow<UserContext?> = session.map { it?.takeIf { s -> s === this } }

    private val giftTokensState = MutableStateFlow(0)

    /** The tokens gifted to the user, as the fortune server last gave them. */
    val giftTokens: StateFlow<Int> = giftTokensState

    fun setGiftTokens(count: Int) {
        giftTokensState.value = count
    }

    /** The user whose subconscious (fortune) screen is open, or null. */
    var subconsciousUserId: String? = null
        private set

    /** Opens the user's subconscious; for this session's user the info that asking needs is loaded anew. */
    suspend fun enterSubconscious(userId: String) {
        subconsciousUserId = userId
        // refreshUserInfo runs only for this session's own user; for another user the id is just
        // recorded.
        if (userId == this.userId) refreshUserInfo()
    }

    /** The subconscious screen is closed. */
    fun release() {
        subconsciousUserId = null
    }

    /** Keeps one service of each class for this user. */
    fun register(service: Any) {
        // The key is the runtime class, so a subclass instance is not found under its parent
        // class.
        services[service.javaClass] = service
    }

    fun get(type: Class<*>): Any? = services[type]

    fun events(): EventBus = events

    /** The user's key-value store (counts such as "UserCoin"), whose changes can be observed. */
    fun store(): Store = store

    /** The user's info from the server, as it loads and changes. */
    fun userFlow(): Flow<UserInfo> = userInfo.filterNotNull()

    /** A session whose user the server gave no info for: the user skipped signing in. */
    fun isUserSkip(): Boolean = userInfo.value == null
    /** The configs under the onboarding's name. */
    val configs: StateFlow<UserConfigs> get() = userConfigs

    /**
     * Does nothing while the info is null, because the transform runs only on a loaded value.
     */
    fun updateUserInfo(transform: UserInfo.() -> UserInfo) = userInfoState.update { it?.transform() }

    fun setUserInfo(info: UserInfo) {
        userInfoState.value = info
    }

    /**
     * Unlike updateUserInfo, the transform always runs, since the configs are never null.
     */
    fun updateConfigs(transform: (UserConfigs) -> UserConfigs) = userConfigsState.update(transform)

    /** Called while a screen waits for experiment results to come with the configs; nothing reads it. */
    fun setFetchingExperiments(fetching: Boolean) = Unit

    /** This user's service of the class, made on first use (its constructor takes the UserContext). */
    fun <T : Any> getService(type: Class<T>): T = type.cast(
        services.getOrPut(type) { type.getDeclaredConstructor(UserContext::class.java).newInstance(this) }
    )!!
    /**
     * Runs on the main thread; with SupervisorJob, a failed child leaves its siblings running.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** A coroutine of this user's session. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    suspend fun refreshUserInfo() {
        // The info is replaced only when handleError(false) returns false; otherwise the old value
        // stays.
        val result = callApi(UserApi::class.java) { it.userInfo(userId) }
        if (!result.error.handleError(false)) userInfoState.value = result.data
    }

    /** The server's configs replace the current ones and are saved for this user. */
    suspend fun refreshUserConfigs() {
        // Uses the same check as refreshUserInfo; on success the configs are both published and
        // saved via saveUserConfigs.
        val result = callApi(UserApi::class.java) { it.userConfigs(userId) }
        if (!result.error.handleError(false)) {
            userConfigsState.value = result.data
            saveUserConfigs(result.data)
        }
    }

    companion object {
        /**
         * Reads the session flow's current value, so every static helper below reflects the latest
         * signIn.
         */
        private val current: UserContext? get() = session.value

        /** Whether the signed-in user owns a premium plan (the store's answer, through Billing). */
        val isPremium: Boolean
            get() = pdb.app.billing.Billing.instance().currentPurchase.value != null
        /**
         * One process-wide slot; each signIn replaces the previous session.
         */
        private val session = MutableStateFlow<UserContext?>(null)

        /**
         * Throws IllegalStateException when nobody is signed in; use getOrNull where that can
         * happen.
         */
        @JvmStatic
        fun get(): UserContext = current ?: error("No user is signed in")

        @JvmStatic
        fun instance(): UserContext = get()

        @JvmStatic
        fun getOrNull(): UserContext? = current

        /** Whether the id is the signed-in user's. */
        @JvmStatic
        fun isMe(id: String?): Boolean = id != null && id == current?.userId

        /**
         * Gives the same answer as isMe, so a null id never matches.
         */
        @JvmStatic
        fun matchesId(id: String?): Boolean = isMe(id)

        /**
         * Throws like get when nobody is signed in.
         */
        @JvmStatic
        fun currentUserId(): String = get().userId

        /** Pro users reply without coins. */
        @JvmStatic
        fun canSendFree(): Boolean = current?.isPro == true

        @JvmStatic
        fun current(): UserContext? = current

        /** The customer-service (support) page for the signed-in user, on the app's server. */
        @JvmStatic
        fun createCS(): String =
            "${System.getProperty(ApiClient.BASE_URL_SETTING).orEmpty()}support?userId=${current?.userId().orEmpty()}"
        /** The signed-in session, null when nobody is signed in. */
        @JvmStatic
        fun session(): UserContext? = current

        /**
         * Throws like get, and userKey uses it, so building a user key without a session throws.
         */
        @JvmStatic
        fun selfId(): String = get().userId()

        /** A preference key of the signed-in user. */
        @JvmStatic
        fun userKey(key: String): String = "${selfId()}_$key"

        /** Tells the server that onboarding is done and opens the home. */
        @JvmStatic
        fun completeOnboarding() {
            // Runs off the main thread in its own scope, so the home opens at once without waiting
            // for the server, and the call is not tied to any screen.
            CoroutineScope(Dispatchers.IO).launch {
                val result = callApi(OnboardingApi::class.java) { it.complete() }
                result.error.handleError(false)
            }
            // the first home after onboarding opens Discover with its guide
            Router.toHome(tag = true)
        }
        /** The signed-in user's id. */
        @JvmStatic
        fun currentUid(): String = get().userId()
        /** The signed-in user's info, null while none is loaded. */
        @JvmStatic
        fun currentUser(): UserInfo? = current?.userInfo?.value

        /** Makes the signed-in user the current one and loads the user's info and configs. */
        suspend fun signIn(userId: String, token: String): UserContext =
            UserContext(userId, token).also {
                // Published before loading, so the app sees the session while its info is still
                // null and isUserSkip reports true.
                session.value = it
                // The two loads run one after the other; signIn returns only after both calls
                // finish.
                it.refreshUserInfo()
                it.refreshUserConfigs()
            }
    }
}
