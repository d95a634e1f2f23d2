// Stand-in for MPAndroidChart's DataSet base (entries, label, colours, value text size).
package com.github.mikephil.charting.data

import android.graphics.Color

abstract class DataSet<T : Entry>(val entries: List<T>, val label: String) {
    var colors: MutableList<Int> = mutableListOf(Color.rgb(140, 234, 255))
    var valueTextSize: Float = 10f

    fun setColors(vararg colors: Int) {
        this.colors = colors.toMutableList()
    }

    fun getColor(index: Int): Int = colors[index % colors.size]
}
