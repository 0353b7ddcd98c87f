/*
 * Refreshes the user's edit-profile progress. Unless told to ignore the cache, it first publishes
 * any cached copy, read on the IO dispatcher. It then fetches fresh data from the server,
 * publishes it and saves it under the same per-user key the cache read uses.
 */
package pdb.app.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.common.Cache
import unnamed.ApiClient
import unnamed.UserApi
import unnamed.handleError

internal suspend fun UserContext.refreshEditProfileProgress(ignoreCache: Boolean) {
    if (ignoreCache.not()) {
        withContext(Dispatchers.IO) {
            readEditProfileCache(
                true,
                Cache.Type.RESPONSE,
                "EditProfileProgress" + userId(),
            )
        }
            ?.also {
                editProfileProgress.setValue(it)
            }
    }

    val apiService = ApiClient.retrofit().create(UserApi::class.java)
    val response = apiService.editProfileProgress(userId())

    response.error.handleError(false)
    editProfileProgress.setValue(response.data)

    Cache.save(response.data, Cache.Type.RESPONSE, "EditProfileProgress" + userId())
}
