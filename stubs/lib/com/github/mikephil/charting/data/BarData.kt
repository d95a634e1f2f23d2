// Stand-in for MPAndroidChart's BarData (the data sets a bar chart shows).
package com.github.mikephil.charting.data

class BarData(vararg dataSets: BarDataSet) {
    val dataSets: List<BarDataSet> = dataSets.toList()
}
