// Stand-in for MPAndroidChart's Description (the chart's description text).
package com.github.mikephil.charting.components

class Description : ComponentBase() {
    var text = "Description Label"
}
