// Stand-in for MPAndroidChart's BarDataProvider (what a bar renderer reads from its chart).
package com.github.mikephil.charting.interfaces.dataprovider

import com.github.mikephil.charting.data.BarData

interface BarDataProvider {
    val barData: BarData?
}
