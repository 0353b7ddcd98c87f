/*
 * Base view model that gives subclasses the shared UserContext, the current user's id and info
 * flow, and a log tag taken from the runtime class's simple name.
 */
package pdb.app.common

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.StateFlow
import unnamed.UserInfo

abstract class UserViewModel : ViewModel() {

    companion object {
        fun simpleNameOf(model: UserViewModel): String {
            return model.javaClass.simpleName
        }
    }

    @JvmField
    val simpleNameLazy = lazy {
        simpleNameOf(this)
    }

    val simpleName: String
        get() = simpleNameLazy.value

    /** The log tag: the view model's class name. */
    val TAG: String
        get() = simpleName

    /**
     * Fetched from UserContext.instance() on every access rather than stored in a field.
     */
    val userContext: UserContext
        get() = UserContext.instance()

    fun currentUserId(): String = userContext.userId()

    /** The signed-in user's info, once loaded. */
    fun currentUser(): StateFlow<UserInfo?> = userContext.userInfo
}
