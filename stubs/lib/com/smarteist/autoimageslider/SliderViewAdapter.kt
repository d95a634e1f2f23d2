// Stand-in for smarteist AutoImageSlider's SliderViewAdapter (page count, page holder creation, page binding).
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    open class ViewHolder(val itemView: View)

    abstract fun getCount(): Int
    abstract fun onCreateViewHolder(parent: ViewGroup?): VH
    abstract fun onBindViewHolder(viewHolder: VH?, position: Int)

    /** Creates and binds the page at [position] inside [parent]; the slider calls this. */
    fun createPage(parent: ViewGroup, position: Int): View {
        val holder = onCreateViewHolder(parent)
        onBindViewHolder(holder, position)
        return holder.itemView
    }
}
