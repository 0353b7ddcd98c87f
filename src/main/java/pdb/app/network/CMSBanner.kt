/*
 * Holds a server-provided CMS banner: its texts, active and closable flags, background image and
 * tap target link.
 */
package pdb.app.network

/** A banner that the CMS puts on the community tab: a tap opens [targetLink]; [canClose] lets the user close it. */
class CMSBanner(
    val id: String,
    val title: String?,
    val content: String?,
    val isActive: Boolean,
    val canClose: Boolean,
    val backgroundImage: CMSImage?,
    val targetLink: String,
)

class CMSImage(val picURL: String?)
