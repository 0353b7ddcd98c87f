/*
 * Writes one user's configs to the response cache under a per-user key: id "u1" is stored under
 * "UserConfigsu1".
 */
package unnamed

import pdb.app.base.common.Cache
import pdb.app.network.UserConfigs

/** Keeps the user's configs in the response cache under the user's id. */
suspend fun persistUserConfigs(userConfigs: UserConfigs, userId: String) {
    Cache.save(userConfigs, Cache.Type.RESPONSE, "UserConfigs$userId")
}
