/*
 * Lists external links as rows with a title and a Glide-loaded image, and opens a row's link when
 * the row is tapped. The init block stores the list, and onCreateViewHolder saves the parent's
 * context into mContext. onBindViewHolder and gotoChrome both rely on mContext, so binding works
 * only after a holder has been created. A tap first tries Chrome's launcher activity with the URL
 * as data, then falls back to any app that handles ACTION_VIEW for that URL.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.ExternalLinkModel
import com.pelranix.esaypayall.utils.AppPrefs

class ExternalLinkAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<ExternalLinkModel>
) : RecyclerView.Adapter<ExternalLinkAdapter.ViewHolder>() {

    private var mContext: Context? = null
    var user_type = ""
    private val mInflater: LayoutInflater
    private var rechargeHistoryModalList: List<ExternalLinkModel>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_external_links, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val externalLinkModel = rechargeHistoryModalList[position]
        holder.tvTitle.text = externalLinkModel.external_title
        // mContext!! is non-null here because RecyclerView creates a holder, which sets mContext,
        // before it binds that holder.
        Glide.with(mContext!!).load(externalLinkModel.external_image).into(holder.ivImage)

        //image click events

        holder.itemView.setOnClickListener { v: View? ->
            gotoChrome(externalLinkModel.external_links)
        }

    }

    private fun gotoChrome(url: String) {
        try {
            val i = Intent("android.intent.action.MAIN")
            // Naming the component explicitly sends the intent only to Chrome's main activity. If
            // that component is absent, startActivity throws ActivityNotFoundException and control
            // moves to the fallback below.
            i.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            i.data = Uri.parse(url)
            mContext!!.startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // Chrome is not installed
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                mContext!!.startActivity(i)
            } catch (ignored: ActivityNotFoundException) {
                // No installed app can open this link; the tap does nothing.
            }
        }
    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivImage: ImageView = itemView.findViewById(R.id.ivImage)
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

    }

    init {
        mInflater = LayoutInflater.from(context)
        // The list reference is stored as passed, so later changes to the caller's ArrayList
        // appear once the adapter is notified.
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }
}
