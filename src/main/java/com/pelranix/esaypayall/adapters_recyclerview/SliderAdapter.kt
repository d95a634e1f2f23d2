/*
 * Feeds banner images into an auto image slider and opens a banner's link when it is tapped. The
 * slider asks getCount for the number of pages, creates a holder per page from slider_layout, and
 * then binds it. Binding loads the banner image with Glide and attaches a click listener. The
 * click first aims the link at one fixed browser package, then retries with no package so the
 * system can pick any app that handles the link. The context passed to the constructor is kept
 * only to start those activities.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.BannerModel
import com.smarteist.autoimageslider.SliderViewAdapter

class SliderAdapter(
    private val mSliderItems: List<BannerModel>,
    context: Context
) : SliderViewAdapter<SliderAdapterViewHolder>() {
    private var mContext: Context? = context

    override fun getCount(): Int {
        return mSliderItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?): SliderAdapterViewHolder {
        // Inflated with a null parent, so the root view's layout_ attributes from slider_layout
        // are not applied against the slider.
        val inflate: View = LayoutInflater.from(parent!!.context).inflate(R.layout.slider_layout, null)
        return SliderAdapterViewHolder(inflate)
    }

    override fun onBindViewHolder(viewHolder: SliderAdapterViewHolder?, position: Int) {
        val sliderItem: BannerModel = mSliderItems[position]
        Glide.with(viewHolder!!.itemView)
            .load(sliderItem.image)
            .fitCenter()
            .into(viewHolder.imageViewBackground)

        viewHolder.itemView.setOnClickListener {
            // A banner with a null or empty link is still shown, but tapping it does nothing.
            if (sliderItem.banner_link.isNullOrEmpty()) {
                return@setOnClickListener
            }
            val web = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(sliderItem.banner_link)
            )
            // This flag is needed when the stored context is not an Activity, since only an
            // Activity can start another activity without a new task.
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            web.setPackage("com.android.chrome")
            try {
                mContext!!.startActivity(web)
            } catch (ex: ActivityNotFoundException) {
                // Chrome browser presumably not installed so allow user to choose instead
                web.setPackage(null)
                // Retried with the package cleared, so the system resolves any installed app that
                // handles ACTION_VIEW for this URI.
                try {
                    mContext!!.startActivity(web)
                } catch (ignored: ActivityNotFoundException) {
                    // No installed app can open this link; the tap does nothing.
                }
            }
        }

    }
}
