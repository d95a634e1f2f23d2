/*
 * Shows sponsor link entries in a RecyclerView, one row per entry with its sclink_name, and passes
 * the tapped entry back through the ListAdapterListener given at construction. Rows are inflated
 * from layout_list_sponsors, and nothing in this class reassigns the backing list after
 * construction.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.SponsorLinkModel

class SponsorLinkListAdapter(context: Context?,  private var recievedMoneyHistoryModelList: List<SponsorLinkModel>,private val mListener: ListAdapterListener)
    : RecyclerView.Adapter<SponsorLinkListAdapter.ViewHolder>()
{
    private val mInflater: LayoutInflater = LayoutInflater.from(context)


    /**
     * Reassigned from the parent view's context on every onCreateViewHolder call.
     */
    var mContext: Context? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorLinkListAdapter.ViewHolder {
        mContext = parent.getContext()
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_sponsors, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: SponsorLinkListAdapter.ViewHolder, position: Int)
    {
        val sponsorLinkModel= recievedMoneyHistoryModelList[position]
        holder.tvName.text=sponsorLinkModel.sclink_name
        // The listener is set again on every bind, so a recycled row reports the entry it
        // currently shows.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(sponsorLinkModel)
        }

    }

    override fun getItemCount()= recievedMoneyHistoryModelList.size
    /**
     * Callback that receives the whole model of the tapped row.
     */
    interface ListAdapterListener {
        fun onClickAtOKButton(sponsorLinkModel: SponsorLinkModel)

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //TextViews
        var tvName: TextView = itemView.findViewById(R.id.tvName)

    }
}
