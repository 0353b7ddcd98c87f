package unnamed

import com.google.gson.Gson

/** The app's one Gson, shared by the API client and the cache. */
object GsonProvider {
    private val gson = Gson()

    fun gson(): Gson = gson
}
