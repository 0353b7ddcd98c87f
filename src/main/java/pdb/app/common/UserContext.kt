package pdb.app.common

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import pdb.app.network.UserConfigs
import pdb.app.repo.user.EditProfileProgressData
import unnamed.EventBus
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

    private val userConfigsState = MutableStateFlow(UserConfigs())
    val userConfigs: StateFlow<UserConfigs> = userConfigsState

    val editProfileProgress = MutableLiveData<EditProfileProgressData?>()

    private val services = ConcurrentHashMap<Class<*>, Any>()
    private val events = EventBus()

    fun userId(): String = userId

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
        if (userId == this.userId) refreshUserInfo()
    }

    /** The subconscious screen is closed. */
    fun release() {
        subconsciousUserId = null
    }

    /** Keeps one service of each class for this user. */
    fun register(service: Any) {
        services[service.javaClass] = service
    }

    fun get(type: Class<*>): Any? = services[type]

    fun events(): EventBus = events

    suspend fun refreshUserInfo() {
        val result = callApi(UserApi::class.java) { it.userInfo(userId) }
        if (!result.error.handleError(false)) userInfoState.value = result.data
    }

    /** The server's configs replace the current ones and are saved for this user. */
    suspend fun refreshUserConfigs() {
        val result = callApi(UserApi::class.java) { it.userConfigs(userId) }
        if (!result.error.handleError(false)) {
            userConfigsState.value = result.data
            saveUserConfigs(result.data)
        }
    }

    companion object {
        @Volatile
        private var current: UserContext? = null
        private val session = MutableStateFlow<UserContext?>(null)

        @JvmStatic
        fun get(): UserContext = current ?: error("No user is signed in")

        @JvmStatic
        fun instance(): UserContext = get()

        @JvmStatic
        fun getOrNull(): UserContext? = current

        @JvmStatic
        fun current(): UserContext? = current

        /** Makes the signed-in user the current one and loads the user's info and configs. */
        suspend fun signIn(userId: String, token: String): UserContext =
            UserContext(userId, token).also {
                current = it
                session.value = it
                it.refreshUserInfo()
                it.refreshUserConfigs()
            }
    }
}
