// Stand-in for MPAndroidChart's BarDataSet (the bars of one series).
package com.github.mikephil.charting.data

class BarDataSet(entries: List<BarEntry>, label: String) : DataSet<BarEntry>(entries, label)
