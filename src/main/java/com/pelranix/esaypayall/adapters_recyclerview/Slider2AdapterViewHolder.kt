/*
 * Holds the slider page's ImageView, found once by R.id.myimage, so Slider2Adapter can load each
 * banner into it.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.view.View
import android.widget.ImageView
import com.pelranix.esaypayall.R
import com.smarteist.autoimageslider.SliderViewAdapter

class Slider2AdapterViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
    var imageViewBackground: ImageView = itemView.findViewById<ImageView>(R.id.myimage)
}
