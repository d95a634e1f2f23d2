// Stand-in for MPAndroidChart's ComponentBase (the enabled switch of axes and the description).
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled = true
}
