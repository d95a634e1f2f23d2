// Stand-in for MPAndroidChart's ChartAnimator (grows the y values from 0 to full over a duration).
package com.github.mikephil.charting.animation

import android.animation.ValueAnimator
import android.view.View

class ChartAnimator(private val view: View) {
    var phaseY = 1f

    fun animateY(durationMillis: Int) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = durationMillis.toLong()
        animator.addUpdateListener {
            phaseY = it.animatedValue as Float
            view.invalidate()
        }
        animator.start()
    }
}
