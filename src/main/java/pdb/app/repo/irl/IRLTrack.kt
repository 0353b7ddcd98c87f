/*
 * Holds an IRL profile's track. Its companion keeps a single mute flag, shared by every track,
 * that starts unmuted and is exposed read-only as LiveData.
 */
package pdb.app.repo.irl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The music track of a user's IRL profile. */
class IRLTrack(val title: String, val artist: String?, val url: String?) {
    companion object {
        private val mutedState = MutableLiveData(false)

        /** Whether the IRL tracks play muted, for every track. */
        val muted: LiveData<Boolean> = mutedState

        fun setMuted(value: Boolean) {
            // LiveData's setValue must run on the main thread; observers get the new value there.
            mutedState.value = value
        }
    }
}

/** The track as one line: "title · artist". */
object IRLTrackFormatter {
    /**
     * "Song" by "Band" gives "Song · Band"; a null or blank artist leaves the title alone.
     */
    fun format(track: IRLTrack): String =
        listOfNotNull(track.title, track.artist?.takeIf { it.isNotBlank() }).joinToString(" · ")
}
