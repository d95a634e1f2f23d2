/*
 * Lists offers in a RecyclerView, each row showing a rupee-prefixed amount and a description, and
 * reports the tapped OfferSModel to the ListAdapterListener. The list is set only at construction,
 * as there is no update method.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.OfferSModel

class OfferDetailsAdapter(
    context: Context,
    private var offerSModelList: List<OfferSModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<OfferDetailsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_offer, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = offerSModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val offerSModel = offerSModelList[position]
        // The symbol comes from the item view's context, so it follows the current locale's
        // resources. For rs "199" the row shows the Rupee string, a space and 199.
        holder.tvOfferAmount.text =
            holder.itemView.context.getString(R.string.Rupee) + " " + offerSModel.rs
        holder.tvOfferDesc.text = offerSModel.desc
        // Set on each bind, so a recycled row reports the offer it currently shows.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(offerSModel)
        }
    }

    interface ListAdapterListener {
        fun onClickAtOKButton(offerSModel: OfferSModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOfferAmount: TextView = itemView.findViewById(R.id.tvOfferAmount)
        var tvOfferDesc: TextView = itemView.findViewById(R.id.tvOfferDesc)
    }
}
