/*
 * Requests the user's premium banner through callApi with a UserApi instance, passes its error to
 * handleError, then emits the whole result into the given flow collector.
 */
package pdb.app.common

import pdb.app.network.Result
import pdb.app.repo.user.PremiumBannerData
import kotlinx.coroutines.flow.FlowCollector
import unnamed.UserApi
import unnamed.callApi
import unnamed.handleError

internal suspend fun UserContext.collectPremiumBanner(
    collector: FlowCollector<Result<PremiumBannerData>>
) {
    collector.emit(
        callApi(UserApi::class.java) {
            requestPremiumBanner(it)
        }.also { result ->
            result.error.handleError(false)
        }
    )
}
