/*
 * Persists the given configs under the current user's id.
 */
package pdb.app.common

import pdb.app.network.UserConfigs
import unnamed.persistUserConfigs

internal suspend fun UserContext.saveUserConfigs(
    userConfigs: UserConfigs
) {
    persistUserConfigs(userConfigs, userId())
}
