/*
 * Reads the signed-in user's info as a flow taken from UserContext.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import pdb.app.common.UserContext

/** The signed-in user, as a stream of the user's info. */
object UserManager {
    fun userFlow(): Flow<UserInfo> = UserContext.get().userFlow()
}
