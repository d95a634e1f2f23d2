// Stand-in for MPAndroidChart's BarChart (a plain View keeping the bar data, axes and settings, drawn by its renderer).
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler

open class BarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle), BarDataProvider {
    var data: BarData? = null
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val description = Description()
    val animator = ChartAnimator(this)
    val viewPortHandler = ViewPortHandler()
    var renderer = BarChartRenderer(this, animator, viewPortHandler)
    private var drawGridBackground = true
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    override val barData: BarData? get() = data

    fun animateY(durationMillis: Int) = animator.animateY(durationMillis)

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val labels = if (xAxis.isEnabled) labelPaint.textSize * 1.5f else 0f
        viewPortHandler.setChartDimens(w.toFloat(), h - labels)
    }

    /**
     * The description text and both y axes are kept but never drawn, unlike MPAndroidChart, which
     * draws the description and the axis labels.
     */
    override fun onDraw(canvas: Canvas) {
        val area = viewPortHandler.contentRect
        if (drawGridBackground) canvas.drawColor(Color.rgb(240, 240, 240))
        renderer.drawData(canvas)
        val formatter = xAxis.valueFormatter ?: return
        val entries = data?.dataSets?.flatMap { it.entries } ?: return
        if (!xAxis.isEnabled || entries.isEmpty()) return
        val slot = area.width() / (entries.maxOf { it.x } + 1f)
        for (e in entries) {
            val x = area.left + slot * (e.x + 0.5f)
            // Labels always go below the bars, whatever xAxis.position says, whereas the library
            // puts them on top for TOP, which is also the default here.
            canvas.drawText(formatter.getFormattedValue(e.x), x, area.bottom + labelPaint.textSize * 1.2f, labelPaint)
        }
    }
}
