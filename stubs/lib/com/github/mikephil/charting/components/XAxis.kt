// Stand-in for MPAndroidChart's XAxis (label formatter and position of the x axis).
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

class XAxis : ComponentBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var valueFormatter: IndexAxisValueFormatter? = null
    var position = XAxisPosition.TOP
}
