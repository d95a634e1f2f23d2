// Stand-in for anupkumarpanwar's ScratchView (an opaque surface over what lies beneath; scratching or reveal() uncovers it and reports to the reveal listener).
package com.anupkumarpanwar.scratchview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ScratchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    interface IRevealListener {
        fun onRevealed(scratchView: ScratchView)
        fun onRevealPercentChangedListener(scratchView: ScratchView, percent: Float)
    }

    var revealListener: IRevealListener? = null
    var isRevealed = false
        private set

    private val brush = 30 * resources.displayMetrics.density
    private val cell = brush / 2
    private var surface: Bitmap? = null
    private var surfaceCanvas: Canvas? = null
    private var cols = 0
    private var scratched = BooleanArray(0)
    private var scratchedCount = 0
    private var lastX = 0f
    private var lastY = 0f
    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.STROKE
        strokeWidth = brush
        strokeCap = Paint.Cap.ROUND
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w <= 0 || h <= 0) return
        surface = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            eraseColor(if (isRevealed) Color.TRANSPARENT else SURFACE_COLOR)
        }
        surfaceCanvas = Canvas(surface!!)
        cols = Math.ceil((w / cell).toDouble()).toInt()
        scratched = BooleanArray(cols * Math.ceil((h / cell).toDouble()).toInt())
        scratchedCount = 0
    }

    override fun onDraw(canvas: Canvas) {
        surface?.let { canvas.drawBitmap(it, 0f, 0f, null) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isRevealed) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> scratch(event.x, event.y, event.x, event.y)
            MotionEvent.ACTION_MOVE -> scratch(lastX, lastY, event.x, event.y)
            MotionEvent.ACTION_UP -> if (percent() >= REVEAL_PERCENT) reveal()
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    private fun scratch(x0: Float, y0: Float, x1: Float, y1: Float) {
        surfaceCanvas?.drawLine(x0, y0, x1, y1, erasePaint)
        val before = scratchedCount
        val steps = 1 + (Math.hypot((x1 - x0).toDouble(), (y1 - y0).toDouble()) / (cell / 2)).toInt()
        for (s in 0..steps) {
            val x = x0 + (x1 - x0) * s / steps
            val y = y0 + (y1 - y0) * s / steps
            for (gx in ((x - brush / 2) / cell).toInt()..((x + brush / 2) / cell).toInt()) {
                for (gy in ((y - brush / 2) / cell).toInt()..((y + brush / 2) / cell).toInt()) {
                    val i = gy * cols + gx
                    if (gx in 0 until cols && i in scratched.indices && !scratched[i]) {
                        scratched[i] = true
                        scratchedCount++
                    }
                }
            }
        }
        invalidate()
        if (scratchedCount != before) revealListener?.onRevealPercentChangedListener(this, percent())
    }

    private fun percent() = if (scratched.isEmpty()) 0f else scratchedCount.toFloat() / scratched.size

    /** Uncovers everything beneath the surface and tells the listener, once. */
    fun reveal() {
        if (isRevealed) return
        isRevealed = true
        surface?.eraseColor(Color.TRANSPARENT)
        invalidate()
        revealListener?.onRevealed(this)
    }

    companion object {
        /**
         * The cover is always this flat grey, and no custom XML attribute is read, whereas the
         * library covers the view with an overlay image set through its XML attributes.
         */
        private val SURFACE_COLOR = Color.rgb(192, 192, 192)
        private const val REVEAL_PERCENT = 0.5f
    }
}
