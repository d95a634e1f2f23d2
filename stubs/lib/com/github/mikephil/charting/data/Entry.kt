// Stand-in for MPAndroidChart's Entry (one x/y value of a chart).
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float)
