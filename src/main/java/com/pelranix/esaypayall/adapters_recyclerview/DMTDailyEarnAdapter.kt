/*
 * Shows DMT daily earnings in a RecyclerView, using the same row layout and view ids as the AEPS
 * daily list. Each row holds a DMTDailyEarnModel's txn_date and total, and the caller's list is
 * held by reference.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DMTDailyEarnModel

class DMTDailyEarnAdapter(context: Context, private val earnModelList: ArrayList<DMTDailyEarnModel>) :
    RecyclerView.Adapter<DMTDailyEarnAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_earning, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val earnModel = earnModelList[position]
        holder.date.text = earnModel.txn_date
        // This model's field is the lowercase total, unlike AepsDailyEarnModel's Total.
        holder.total.text = earnModel.total
    }

    override fun getItemCount() = earnModelList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date: TextView = itemView.findViewById(R.id.earn_text1)
        var total: TextView = itemView.findViewById(R.id.earn_text2)
    }
}
