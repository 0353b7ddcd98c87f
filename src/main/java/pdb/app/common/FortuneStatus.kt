/*
 * True when no fortune has been asked for yet, or when the asked one is resolved but unread; a
 * missing fortune counts as read.
 */
package pdb.app.common

import unnamed.FortuneApi

internal suspend fun hasUnreadFortune(api: FortuneApi): Boolean {
    return api.fortune().data.let { result ->
        !result.asked ||
                (result.fortune?.resolved == true &&
                        result.fortune?.read == false)
    }
}
