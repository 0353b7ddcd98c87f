package pdb.app.common.giphy

/** A GIF picked from Giphy. */
data class GiphyContent(val url: String, val stillUrl: String?, val originalWidth: Int?, val originalHeight: Int?) {
    /** The preview: the still image when [still] and there is one, else the GIF. */
    fun thumbUrl(still: Boolean): String = if (still) stillUrl ?: url else url
}
