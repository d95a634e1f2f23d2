/*
 * Lists sponsor links with a name and an image. Tapping one opens SponsorLinkDetailsActivity with
 * the whole SponsorLinkModel attached as a Serializable extra. onCreateViewHolder captures the
 * parent's context and re-reads user_type from AppPrefs. Both are therefore unset until the first
 * holder exists, and binding depends on that context for Glide and startActivity. gotoChrome opens
 * a URL in one fixed browser component and falls back to a generic view intent.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.SponsorLinkModel
import com.pelranix.esaypayall.pan_card.SponsorLinkDetailsActivity
import com.pelranix.esaypayall.utils.AppPrefs

class SponsorLinkAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<SponsorLinkModel>
) :
    RecyclerView.Adapter<SponsorLinkAdapter.ViewHolder>() {
    private var rechargeHistoryModalList: List<SponsorLinkModel>
    private val mInflater: LayoutInflater
    private var mContext: Context? = null
    /**
     * Starts empty and is overwritten from AppPrefs each time a holder is created.
     */
    var user_type: String = ""

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val context: Context? = parent.context
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem: View =
            LayoutInflater.from(context).inflate(R.layout.layout_list_external_links, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val externalLinkModel: SponsorLinkModel = rechargeHistoryModalList[position]
        holder.tvTitle.text = externalLinkModel.sclink_name
        // Glide is tied to the context captured in onCreateViewHolder, which is why binding must
        // follow creation.
        Glide.with(mContext!!).load(externalLinkModel.sclink_image).into(holder.ivImage)

        holder.itemView.setOnClickListener(View.OnClickListener {
            val intent = Intent(mContext, SponsorLinkDetailsActivity::class.java)
            val bundle: Bundle = Bundle()
            // This compiles only because SponsorLinkModel is Serializable. The receiver reads it
            // under the key "sponsorLinkModel".
            bundle.putSerializable("sponsorLinkModel", externalLinkModel)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)

        })
    }

    /**
     * ACTION_MAIN with an explicit component and the launcher category targets one browser
     * activity, with the URL as data. If that component is absent, ActivityNotFoundException
     * switches to a plain ACTION_VIEW that the system resolves.
     */
    private fun gotoChrome(urls:String) {
        try {
            val i = Intent(Intent.ACTION_MAIN)
            i.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            i.data = Uri.parse(urls)
            mContext!!.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // Chrome is not installed
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(urls))
            mContext!!.startActivity(i)
        }
    }


    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView
        var tvTitle: TextView

        init {
            ivImage = itemView.findViewById(R.id.ivImage)
            tvTitle = itemView.findViewById(R.id.tvTitle)
        }
    }

    init {
        mInflater = LayoutInflater.from(context)
        // The caller's ArrayList is kept by reference. Later changes the caller makes to it appear
        // here once the adapter is notified.
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }
}
