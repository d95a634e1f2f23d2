// Stand-in for MPAndroidChart's PieEntry (one slice: value and label).
package com.github.mikephil.charting.data

class PieEntry(value: Float, val label: String) : Entry(0f, value) {
    val value: Float get() = y
}
