package unnamed

import pdb.app.network.bean.EnableBody
import pdb.app.network.bean.NoDataResult
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Path

interface SettingApi {
    @PUT("v1/settings/{userId}/enable")
    suspend fun updateEnable(@Path("userId") userId: String, @Body body: EnableBody): NoDataResult
}
