/*
 * Fakes a frosted pane. Before each frame it draws the window's root view, with itself skipped,
 * into a small bitmap, blurs that bitmap and paints it stretched over its own bounds under the
 * overlay colour. The pre-draw listener lives from attach to detach. The bitmap is reused while
 * the scaled size holds and is recycled on detach.
 */
package pdb.app.blur.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import pdb.app.blur.FastBlurEffect

/**
 * Shows what is drawn behind it in its window, scaled down by the sample size, blurred by the effect
 * and tinted with the overlay colour. It redraws the backdrop before each frame.
 */
class BackdropVisualEffectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var effect: FastBlurEffect? = null
    private var overlayColor = Color.TRANSPARENT
    private var sampleSize = 4f
    private var backdrop: Bitmap? = null
    private var capturing = false
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val preDraw = ViewTreeObserver.OnPreDrawListener { capture(); true }

    fun setVisualEffect(effect: FastBlurEffect) {
        this.effect = effect
        invalidate()
    }

    fun setOverlayColor(argb: Int) {
        overlayColor = argb
        invalidate()
    }

    fun setSampleSize(size: Float) {
        // A size below 1 would make the bitmap larger than the view.
        sampleSize = size.coerceAtLeast(1f)
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(preDraw)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(preDraw)
        backdrop?.recycle()
        backdrop = null
        super.onDetachedFromWindow()
    }

    /** Draws the root view, without this view, into a bitmap 1/sampleSize of this view's size, then blurs it. */
    private fun capture() {
        // A zero size means there is no layout yet, so nothing is captured.
        if (capturing || width == 0 || height == 0) return
        // A 400 by 200 view with sample size 4 captures into 100 by 50; neither side drops below
        // 1.
        val w = (width / sampleSize).toInt().coerceAtLeast(1)
        val h = (height / sampleSize).toInt().coerceAtLeast(1)
        val bitmap = backdrop?.takeIf { it.width == w && it.height == h } ?: Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also {
            backdrop?.recycle()
            backdrop = it
        }
        // Cleared each frame, so areas the root leaves undrawn stay transparent.
        bitmap.eraseColor(Color.TRANSPARENT)
        val root = rootView
        val mine = IntArray(2).also { getLocationInWindow(it) }
        val rootAt = IntArray(2).also { root.getLocationInWindow(it) }
        val canvas = Canvas(bitmap)
        // Scaling comes first, so the translation below is in view pixels and moves the root's
        // origin to this view's offset.
        canvas.scale(w.toFloat() / width, h.toFloat() / height)
        canvas.translate((rootAt[0] - mine[0]).toFloat(), (rootAt[1] - mine[1]).toFloat())
        // Set while the root draws, so this view's draw returns early and the view stays out of
        // its own backdrop; finally clears it even if drawing throws.
        capturing = true
        try {
            root.draw(canvas)
        } finally {
            capturing = false
        }
        effect?.apply(bitmap)
    }

    override fun draw(canvas: Canvas) {
        // Skipped while this view draws its own backdrop.
        if (capturing) return
        super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        // Stretches the small bitmap over the full view; the paint's filter flag smooths the
        // scale-up.
        backdrop?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), paint) }
        canvas.drawColor(overlayColor)
    }
}
