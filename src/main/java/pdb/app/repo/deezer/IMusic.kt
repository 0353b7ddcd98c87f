/*
 * The fields every provider's track shares; provider() names where the track comes from.
 */
package pdb.app.repo.deezer

/** A music track from a provider. */
interface IMusic {
    val id: String
    val musicName: String
    val artistName: String?
    val url: String?
    val cover: String?

    fun provider(): String
}
