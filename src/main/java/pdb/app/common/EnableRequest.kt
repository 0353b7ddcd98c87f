/*
 * Sends the user's enable flag to the settings endpoint, passes any returned error to handleError
 * and hands the result back to the caller.
 */
package pdb.app.common

import pdb.app.network.bean.EnableBody
import pdb.app.network.bean.NoDataResult
import unnamed.ApiClient
import unnamed.SettingApi
import unnamed.handleError

internal suspend fun UserContext.setEnabled(
    enable: Boolean,
): NoDataResult {
    return ApiClient.retrofit().create(SettingApi::class.java)
        .updateEnable(userId(), EnableBody(enable))
        .also {
            it.error.handleError()
        }
}
