/*
 * Asks the given UserApi for the current user's premium banner and returns the result unchanged.
 */
package pdb.app.common

import pdb.app.network.Result
import pdb.app.repo.user.PremiumBannerData
import unnamed.UserApi

internal suspend fun UserContext.requestPremiumBanner(apiService: UserApi): Result<PremiumBannerData> {
    return apiService.premiumBanner(userId())
}
