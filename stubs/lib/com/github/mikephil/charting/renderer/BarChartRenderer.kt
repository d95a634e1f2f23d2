// Stand-in for MPAndroidChart's BarChartRenderer (draws a bar chart's bars; drawBar is the hook for other bar shapes).
package com.github.mikephil.charting.renderer

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.utils.ViewPortHandler

open class BarChartRenderer(
    protected val chart: BarDataProvider,
    protected val animator: ChartAnimator,
    protected val viewPortHandler: ViewPortHandler
) {
    protected val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** Bars stand on the bottom of the content area, one slot per x from 0 to the largest x, scaled to the largest y. */
    open fun drawData(c: Canvas) {
        val sets = chart.barData?.dataSets ?: return
        val entries = sets.flatMap { it.entries }
        if (entries.isEmpty()) return
        val area = viewPortHandler.contentRect
        val slots = entries.maxOf { it.x } + 1f
        val maxY = entries.maxOf { it.y }.coerceAtLeast(1f)
        val slot = area.width() / slots
        for (set in sets) {
            valuePaint.textSize = set.valueTextSize * Resources.getSystem().displayMetrics.scaledDensity
            valuePaint.textAlign = Paint.Align.CENTER
            set.entries.forEachIndexed { i, e ->
                val top = area.bottom - area.height() * 0.9f * (e.y / maxY) * animator.phaseY
                val bar = RectF(area.left + slot * (e.x + 0.15f), top, area.left + slot * (e.x + 0.85f), area.bottom)
                barPaint.color = set.getColor(i)
                drawBar(c, bar, barPaint)
                c.drawText(e.y.toString(), bar.centerX(), top - 4f, valuePaint)
            }
        }
    }

    open fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        c.drawRect(bar, paint)
    }
}
