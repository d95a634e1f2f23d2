// Stand-in for MPAndroidChart's PieData (the data set a pie chart shows).
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet) {
    var drawValues = true
        private set

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}
