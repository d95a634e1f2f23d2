// Stand-in for MPAndroidChart's PieChart (a plain View keeping the pie data and settings, drawing the slices, reporting taps).
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class PieChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    var data: PieData? = null
    val description = Description()
    /**
     * Rotation and the friction coefficient are only stored: the stub never turns the pie on a
     * drag, whereas the library rotates the pie by touch while rotation is enabled.
     */
    var isRotationEnabled = true
    var dragDecelerationFrictionCoef = 0.9f
    var rotationAngle = 270f
    var isHighlightPerTapEnabled = true
    private var usePercentValues = false
    private var drawEntryLabels = true
    private var holeColor = Color.WHITE
    private var listener: OnChartValueSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; color = Color.WHITE }

    fun setUsePercentValues(enabled: Boolean) { usePercentValues = enabled }
    fun setDrawEntryLabels(enabled: Boolean) { drawEntryLabels = enabled }
    fun setHoleColor(color: Int) { holeColor = color }
    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener) { listener = l }

    private fun total() = data?.dataSet?.entries?.sumOf { it.value.toDouble() }?.toFloat() ?: 0f

    /**
     * No description text, no transparent circle around the hole and no raised highlighted slice
     * are drawn here, though MPAndroidChart shows these by default.
     */
    override fun onDraw(canvas: Canvas) {
        val set = data?.dataSet ?: return
        val total = total()
        if (total <= 0f) return
        val r = minOf(width, height) / 2f
        val oval = RectF(width / 2f - r, height / 2f - r, width / 2f + r, height / 2f + r)
        textPaint.textSize = set.valueTextSize * resources.displayMetrics.scaledDensity
        var start = rotationAngle
        set.entries.forEachIndexed { i, e ->
            val sweep = 360f * e.value / total
            paint.color = set.getColor(i)
            canvas.drawArc(oval, start, sweep, true, paint)
            val mid = Math.toRadians((start + sweep / 2).toDouble())
            val tx = oval.centerX() + r * 0.75f * Math.cos(mid).toFloat()
            val ty = oval.centerY() + r * 0.75f * Math.sin(mid).toFloat()
            if (data!!.drawValues) {
                val value = if (usePercentValues) "%.1f %%".format(100f * e.value / total) else e.value.toString()
                canvas.drawText(value, tx, ty, textPaint)
            }
            if (drawEntryLabels) canvas.drawText(e.label, tx, ty + textPaint.textSize * 1.2f, textPaint)
            start += sweep
        }
        paint.color = holeColor
        canvas.drawCircle(oval.centerX(), oval.centerY(), r * 0.5f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP || !isHighlightPerTapEnabled) return true
        val set = data?.dataSet
        val total = total()
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        val r = minOf(width, height) / 2f
        val dist = Math.hypot(dx.toDouble(), dy.toDouble())
        if (set == null || total <= 0f || dist > r || dist < r * 0.5f) {
            listener?.onNothingSelected()
            return true
        }
        var angle = (Math.toDegrees(Math.atan2(dy.toDouble(), dx.toDouble())).toFloat() - rotationAngle) % 360f
        if (angle < 0) angle += 360f
        var acc = 0f
        set.entries.forEachIndexed { i, e ->
            acc += 360f * e.value / total
            if (angle <= acc) {
                listener?.onValueSelected(e, Highlight(i.toFloat(), e.value, 0))
                return true
            }
        }
        return true
    }
}
