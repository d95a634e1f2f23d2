/*
 * RecyclerView adapter for a list of disputes. Each row layout is inflated once, and its five
 * TextViews are looked up once in the ViewHolder. onBindViewHolder fills them from the model at
 * that position, adding "Dispute ID: " and "Status: " prefixes.
 */
package com.pelranix.esaypayall.a

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DisputeHistoryModel

/**
 * The list is held by reference, not copied. After the caller changes it, a notify call on this
 * adapter is needed before the rows reflect the change.
 */
class DisputeHistoryAdapter(context: Context, private val disputeHistoryModelList: ArrayList<DisputeHistoryModel>) :
    RecyclerView.Adapter<DisputeHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_dispute_history, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position comes from RecyclerView and always lies within the current list size.
        val disputeHistoryModel = disputeHistoryModelList[position]
        holder.tvDisputeId.text = "Dispute ID: " + disputeHistoryModel.t_id
        holder.tvDisputeIssue.text = disputeHistoryModel.issue
        holder.tvDisputeSubject.text = disputeHistoryModel.subject
        holder.tvDisputeStatus.text = "Status: " + disputeHistoryModel.status
        holder.tvDisputeDate.text = disputeHistoryModel.dispute_datetime
    }

    override fun getItemCount() = disputeHistoryModelList.size

    /**
     * Looks up the views once per inflated row, so rebinding a recycled row needs no findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDisputeId: TextView = itemView.findViewById(R.id.tvDisputeId)
        var tvDisputeIssue: TextView = itemView.findViewById(R.id.tvDisputeIssue)
        var tvDisputeSubject: TextView = itemView.findViewById(R.id.tvDisputeSubject)
        var tvDisputeStatus: TextView = itemView.findViewById(R.id.tvDisputeStatus)
        var tvDisputeDate: TextView = itemView.findViewById(R.id.tvDisputeDate)
    }
}
