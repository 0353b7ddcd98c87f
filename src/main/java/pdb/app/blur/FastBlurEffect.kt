/*
 * Blurs a bitmap's pixels in place by averaging over a sliding window, rows then columns, twice.
 */
package pdb.app.blur

import android.graphics.Bitmap

/** A box blur (two passes each way) applied in place to a small bitmap. */
class FastBlurEffect(private val radius: Int = 2) {

    fun apply(bitmap: Bitmap) {
        val w = bitmap.width
        val h = bitmap.height
        if (w == 0 || h == 0) return
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        repeat(2) {
            // Rows have pixels one apart and lie w apart; columns have pixels w apart and lie one
            // apart.
            pass(pixels, w, h, 1, w)
            pass(pixels, h, w, w, 1)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    /** Averages each of [lines] lines of [len] pixels (step [step], lines [lineStep] apart) over 2*radius+1 pixels. */
    private fun pass(pixels: IntArray, len: Int, lines: Int, step: Int, lineStep: Int) {
        val out = IntArray(len)
        for (line in 0 until lines) {
            val base = line * lineStep
            for (i in 0 until len) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // The window is clipped at the ends, so with radius 2 the first pixel averages
                // pixels 0 to 2, and n is 3.
                for (k in maxOf(0, i - radius)..minOf(len - 1, i + radius)) {
                    val c = pixels[base + k * step]
                    a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF; n++
                }
                // Each channel is averaged on its own with integer division. out holds the whole
                // line first, so every average reads only pixels of that line that are not yet
                // blurred.
                out[i] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
            for (i in 0 until len) pixels[base + i * step] = out[i]
        }
    }
}
