package pdb.app.repo.irl

/** The music track of a user's IRL profile. */
class IRLTrack(val title: String, val artist: String?, val url: String?)

/** The track as one line: "title · artist". */
object IRLTrackFormatter {
    fun format(track: IRLTrack): String =
        listOfNotNull(track.title, track.artist?.takeIf { it.isNotBlank() }).joinToString(" · ")
}
