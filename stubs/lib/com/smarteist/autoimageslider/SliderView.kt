// Stand-in for smarteist AutoImageSlider's SliderView (shows the adapter's pages one at a time, cycling every scrollTimeInSec while auto-cycle is on).
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private var adapter: SliderViewAdapter<*>? = null
    private var direction = 1
    var scrollTimeInSec = 2
    var isAutoCycle = false
    var currentPagePosition = 0
        private set
    private val cycle = object : Runnable {
        override fun run() {
            if (!isAutoCycle) return
            val count = adapter?.getCount() ?: 0
            if (count > 0) showPage(Math.floorMod(currentPagePosition + direction, count))
            postDelayed(this, scrollTimeInSec * 1000L)
        }
    }

    /** A negative direction cycles backwards through the pages, any other forwards. */
    fun setAutoCycleDirection(direction: Int) {
        this.direction = if (direction < 0) -1 else 1
    }

    fun setSliderAdapter(adapter: SliderViewAdapter<*>) {
        this.adapter = adapter
        showPage(0)
    }

    /** Shows the page at [position]; the pages are made anew when the adapter's count has changed. */
    fun showPage(position: Int) {
        val adapter = adapter ?: return
        if (childCount != adapter.getCount()) {
            removeAllViews()
            for (i in 0 until adapter.getCount()) addView(adapter.createPage(this, i))
        }
        currentPagePosition = position
        for (i in 0 until childCount) getChildAt(i).visibility = if (i == position) View.VISIBLE else View.GONE
    }

    fun startAutoCycle() {
        removeCallbacks(cycle)
        postDelayed(cycle, scrollTimeInSec * 1000L)
    }

    fun stopAutoCycle() {
        removeCallbacks(cycle)
    }

    override fun onDetachedFromWindow() {
        stopAutoCycle()
        super.onDetachedFromWindow()
    }
}
