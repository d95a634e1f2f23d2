// Stand-in for MPAndroidChart's ViewPortHandler (the chart's drawing area).
package com.github.mikephil.charting.utils

import android.graphics.RectF

class ViewPortHandler {
    val contentRect = RectF()

    fun setChartDimens(width: Float, height: Float) {
        contentRect.set(0f, 0f, width, height)
    }
}
