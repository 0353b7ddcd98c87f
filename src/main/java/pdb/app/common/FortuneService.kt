/*
 * Builds an implementation of the given fortune interface from the shared Retrofit client.
 */
package pdb.app.common

import unnamed.ApiClient
import unnamed.FortuneApi

internal suspend fun createFortuneService(service: Class<FortuneApi>): FortuneApi {
    return ApiClient.retrofit().create(service)
}
