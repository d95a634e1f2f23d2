/*
 * Bar chart renderer that swaps square bars for rounded rectangles, keeping the base class's bar
 * positions and paint.
 */
package com.pelranix.esaypayall.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Bar renderer that draws each bar with rounded corners. */
class RoundedBarChart(
    chart: BarDataProvider,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    override fun drawBar(c: Canvas, bar: RectF, paint: Paint) {
        // Corner radius scales with the bar: a 40-pixel-wide bar gets 10-pixel corners.
        val radius = bar.width() / 4
        c.drawRoundRect(bar, radius, radius, paint)
    }
}
