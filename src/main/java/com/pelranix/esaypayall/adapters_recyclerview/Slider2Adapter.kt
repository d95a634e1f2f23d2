/*
 * Supplies banner images to an auto image slider, one page per Banner2Model in the fixed list
 * given at construction. Each page inflates slider_layout, and Glide loads the banner's image into
 * its ImageView, scaled with fitCenter.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.Banner2Model
import com.smarteist.autoimageslider.SliderViewAdapter

class Slider2Adapter(private val mSliderItems: List<Banner2Model>, context: Context) :
    SliderViewAdapter<Slider2AdapterViewHolder>() {
    private var mContext: Context = context
    override fun getCount(): Int {
        return mSliderItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): Slider2AdapterViewHolder {
        val inflate: View =
            LayoutInflater.from(parent!!.context).inflate(R.layout.slider_layout, null)
        return Slider2AdapterViewHolder(inflate)
    }

    override fun onBindViewHolder(viewHolder: Slider2AdapterViewHolder?, position: Int) {
        val sliderItem: Banner2Model = mSliderItems.get(position)
        // Tying the request to the item view links the load to that view's lifecycle.
        Glide.with(viewHolder!!.itemView)
            .load(sliderItem.image)
            .fitCenter()
            .into(viewHolder.imageViewBackground)
    }
}
