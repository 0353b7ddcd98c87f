package pdb.app.user.subconscious

import kotlinx.coroutines.flow.Flow
import pdb.app.common.UserContext
import unnamed.UserInfo

// PENDING: stands in until issue10's UserContext.userFlow() and issue13's InstitutionData land; then this file goes.
internal fun UserContext.userFlow(): Flow<UserInfo?> = userInfo

internal class PendingInstitution(val display: String?)

internal val UserInfo.userInstitution: PendingInstitution? get() = null
