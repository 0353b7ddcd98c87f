/*
 * Fetches the current user's gift token count from the fortune API.
 */
package pdb.app.common

import unnamed.FortuneApi

internal suspend fun UserContext.fetchGiftTokens(api: FortuneApi): Int {
    return api.tokens(userId()).data.giftTokens
}
