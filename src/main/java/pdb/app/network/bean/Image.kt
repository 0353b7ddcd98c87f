package pdb.app.network.bean

import java.io.Serializable

/** An image as the server gives it. */
data class Image(val url: String) : Serializable
