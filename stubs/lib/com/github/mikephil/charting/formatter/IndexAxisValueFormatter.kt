// Stand-in for MPAndroidChart's IndexAxisValueFormatter (axis label = values[x as index]).
package com.github.mikephil.charting.formatter

class IndexAxisValueFormatter(values: Collection<String>) {
    val values: List<String> = values.toList()

    fun getFormattedValue(value: Float): String = values.getOrElse(Math.round(value)) { "" }
}
