// Stand-in for MPAndroidChart's Highlight (which entry of which data set is selected).
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
