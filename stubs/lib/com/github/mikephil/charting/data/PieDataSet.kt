// Stand-in for MPAndroidChart's PieDataSet (the slices of a pie).
package com.github.mikephil.charting.data

class PieDataSet(entries: List<PieEntry>, label: String) : DataSet<PieEntry>(entries, label)
