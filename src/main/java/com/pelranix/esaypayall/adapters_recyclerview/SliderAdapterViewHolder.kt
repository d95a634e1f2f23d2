package com.pelranix.esaypayall.adapters_recyclerview

import android.view.View
import android.widget.ImageView
import com.pelranix.esaypayall.R
import com.smarteist.autoimageslider.SliderViewAdapter

// Holds the image view of a single slider page
class SliderAdapterViewHolder(itemView: View) : SliderViewAdapter.ViewHolder(itemView) {
    /**
     * slider_layout must contain an ImageView with the id myimage.
     */
    var imageViewBackground: ImageView = itemView.findViewById(R.id.myimage)
}
