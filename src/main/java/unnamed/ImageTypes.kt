/*
 * Works out the format of an image behind a content Uri and maps formats to file extensions and
 * MIME strings. detectImageType tries three sources in order and stops once a known type is found.
 * It first runs Glide's header parser on the stream, then checks the display name of originalUri
 * through imageTypeFromName, then does a bounds-only BitmapFactory decode. The two fallbacks run
 * only when originalUri is given.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matches the suffix case-insensitively, so "A.JPG" gives JPEG, while "a.png.tmp" gives UNKNOWN.
 */
fun imageTypeFromName(name: String): ImageHeaderParser.ImageType {
    return when {
        name.endsWith(".jpg", ignoreCase = true)
                || name.endsWith(".jpeg", ignoreCase = true) -> ImageHeaderParser.ImageType.JPEG

        name.endsWith(".png", ignoreCase = true) -> ImageHeaderParser.ImageType.PNG
        name.endsWith(".gif", ignoreCase = true) -> ImageHeaderParser.ImageType.GIF
        name.endsWith(".webp", ignoreCase = true) -> ImageHeaderParser.ImageType.WEBP
        else -> ImageHeaderParser.ImageType.UNKNOWN
    }

}

suspend fun Uri.detectImageType(
    context: Context,
    originalUri: Uri? = null
): ImageHeaderParser.ImageType? {
    return withContext(Dispatchers.Default) {
        val resolver = context.contentResolver
        // type stays null when the resolver cannot open a stream for this Uri.
        var type = resolver.openInputStream(this@detectImageType)?.use {
            DefaultImageHeaderParser().getType(it)
        }
        if (originalUri != null && (type == null || type == ImageHeaderParser.ImageType.UNKNOWN)) {
            resolver.query(originalUri, null, null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                val name = cursor.getString(index)
                type = imageTypeFromName(name)
            }
        }
        if (originalUri != null && (type == null || type == ImageHeaderParser.ImageType.UNKNOWN)) {
            // This step decodes this Uri again, not originalUri, through a new stream, because use
            // closed the first one.
            resolver.openInputStream(this@detectImageType)?.use {
                type = BitmapFactory.Options().run {
                    // With inJustDecodeBounds set, the decode fills outMimeType without allocating
                    // pixels.
                    inJustDecodeBounds = true
                    BitmapFactory.decodeStream(it, null, this)
                    when (outMimeType) {
                        "image/jpeg" -> ImageHeaderParser.ImageType.JPEG
                        "image/webp" -> ImageHeaderParser.ImageType.WEBP
                        "image/gif" -> ImageHeaderParser.ImageType.GIF
                        "image/png" -> ImageHeaderParser.ImageType.PNG
                        else -> ImageHeaderParser.ImageType.UNKNOWN
                    }
                }
            }
        }
        return@withContext type
    }
}


/**
 * Alpha and animated variants share their base extension, and any other type yields an empty
 * string, never null.
 */
fun ImageHeaderParser.ImageType.extensionWithDot(): String? = when (this) {
    ImageHeaderParser.ImageType.GIF -> ".gif"
    ImageHeaderParser.ImageType.JPEG -> ".jpeg"
    ImageHeaderParser.ImageType.PNG_A, ImageHeaderParser.ImageType.PNG -> ".png"
    ImageHeaderParser.ImageType.WEBP, ImageHeaderParser.ImageType.WEBP_A, ImageHeaderParser.ImageType.ANIMATED_WEBP -> ".webp"
    else -> ""
}

/**
 * Types not listed give the literal string "unknown", never null.
 */
fun ImageHeaderParser.ImageType.mime(): String? = when (this) {
    ImageHeaderParser.ImageType.JPEG -> "image/jpeg"
    ImageHeaderParser.ImageType.PNG, ImageHeaderParser.ImageType.PNG_A -> "image/png"
    ImageHeaderParser.ImageType.WEBP, ImageHeaderParser.ImageType.WEBP_A, ImageHeaderParser.ImageType.ANIMATED_WEBP -> "image/webp"
    ImageHeaderParser.ImageType.GIF -> "image/gif"
    else -> "unknown"
}
