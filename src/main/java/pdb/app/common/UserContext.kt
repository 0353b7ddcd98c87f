package pdb.app.common

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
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

    val uid: String get() = userId

    val username: String get() = userInfo.value?.username.orEmpty()

    val isPro: Boolean get() = userInfo.value?.isProUser == true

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

        @JvmStatic
        fun get(): UserContext = current ?: error("No user is signed in")

        @JvmStatic
        fun instance(): UserContext = get()

        @JvmStatic
        fun getOrNull(): UserContext? = current

        /** Whether the id is the signed-in user's. */
        @JvmStatic
        fun isMe(id: String?): Boolean = id != null && id == current?.userId

        @JvmStatic
        fun matchesId(id: String?): Boolean = isMe(id)

        @JvmStatic
        fun currentUserId(): String = get().userId

        /** Pro users reply without coins. */
        @JvmStatic
        fun canSendFree(): Boolean = current?.isPro == true

        @JvmStatic
        fun current(): UserContext? = current

        /** Makes the signed-in user the current one and loads the user's info and configs. */
        suspend fun signIn(userId: String, token: String): UserContext =
            UserContext(userId, token).also {
                current = it
                it.refreshUserInfo()
                it.refreshUserConfigs()
            }
    }
}
