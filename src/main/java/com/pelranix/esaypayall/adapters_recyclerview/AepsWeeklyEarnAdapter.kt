/*
 * Shows AEPS weekly earnings in a RecyclerView, one row per AepsWeeklyEarnModel, with its start
 * date, end date and Total. It holds the caller's list by reference, so edits to that list show
 * only after a notify call.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.AepsWeeklyEarnModel

class AepsWeeklyEarnAdapter(context: Context, private val earnModelList: ArrayList<AepsWeeklyEarnModel>) :
    RecyclerView.Adapter<AepsWeeklyEarnAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_weekly_earning, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val earnModel = earnModelList[position]
        // substringBefore keeps the text before the first space and drops anything after it; a
        // value with no space is shown whole.
        holder.startDate.text = earnModel.start_date.substringBefore(" ")
        holder.endDate.text = earnModel.end_date.substringBefore(" ")
        holder.total.text = earnModel.Total
    }

    override fun getItemCount() = earnModelList.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var startDate: TextView = itemView.findViewById(R.id.earn_text1)
        var endDate: TextView = itemView.findViewById(R.id.earn_endDate)
        var total: TextView = itemView.findViewById(R.id.earn_text2)
    }
}
