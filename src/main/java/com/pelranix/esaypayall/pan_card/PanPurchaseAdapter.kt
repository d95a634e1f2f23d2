/*
 * Shows PAN purchase history in a RecyclerView, one row per PanPurchaseModel in the supplied list.
 * onCreateViewHolder inflates the row layout and stores the parent's context. onBindViewHolder
 * later uses that context to read the rupee string for the amount. ViewHolder looks up the three
 * TextViews once when each row is created.
 */
package com.pelranix.esaypayall.pan_card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R

class PanPurchaseAdapter(context: Context?, private val recievedMoneyHistoryModelList: List<PanPurchaseModel>) : RecyclerView.Adapter<PanPurchaseAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    /**
     * Set only in onCreateViewHolder, so binding depends on RecyclerView creating a holder before
     * it binds one.
     */
    var mContext: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val listItem= LayoutInflater.from(parent.context).inflate(R.layout.layout_list_pan_purchase_history, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val moneyHistoryModel = recievedMoneyHistoryModelList[position]
        // The amount is shown as the Rupee string resource, a space, then the raw amount text. For
        // example, amount "100" shows as that symbol followed by " 100".
        holder.tvAction.text = mContext!!.resources.getString(R.string.Rupee)+" " + moneyHistoryModel.amount
        holder.tvDate.text = moneyHistoryModel.date
        holder.tvQuantity.text = moneyHistoryModel.qty
    }

    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }
    init {
        mInflater = LayoutInflater.from(context)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvAction: TextView = itemView.findViewById(R.id.tvAction)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvQuantity: TextView = itemView.findViewById(R.id.tvQuantity)
    }
}
