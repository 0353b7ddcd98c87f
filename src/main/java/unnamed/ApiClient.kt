/*
 * Builds the app's Retrofit on first use and keeps it paired with the base address it was built
 * for. A later call with the same address reuses it; a changed address builds a new one. An
 * interceptor adds the bearer token header on each request.
 */
package unnamed

import okhttp3.OkHttpClient
import pdb.app.common.UserContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit of the app. The server's address is the setting [BASE_URL_SETTING] (a system
 * property); the signed-in user's token goes with every call.
 */
object ApiClient {
    const val BASE_URL_SETTING = "pdb.api.baseUrl"

    private var built: Pair<String, Retrofit>? = null

    @Synchronized
    fun retrofit(): Retrofit {
        // Read on every call, so a missing setting fails here with IllegalStateException.
        val baseUrl = System.getProperty(BASE_URL_SETTING)
            ?: error("The setting $BASE_URL_SETTING (the server's address) is not set")
        built?.let { if (it.first == baseUrl) return it.second }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = UserContext.getOrNull()?.token
                val request = chain.request()
                chain.proceed(
                    if (token == null) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.gson()))
            .build()
            .also { built = baseUrl to it }
    }
}
