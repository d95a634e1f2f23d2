// Stand-in for MPAndroidChart's YAxis (left/right value axis of a bar chart).
package com.github.mikephil.charting.components

class YAxis : ComponentBase()
