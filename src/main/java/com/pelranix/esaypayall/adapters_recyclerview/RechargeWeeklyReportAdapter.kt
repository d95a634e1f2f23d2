/*
 * Shows weekly recharge totals in a RecyclerView, each row from layout_list_weekly_earning holding
 * a start date, an end date and a total. Both date strings are cut at their first space before
 * display, so any trailing part is hidden. The list is kept by reference and replaced wholesale by
 * filterList or updateList, each followed by a full notifyDataSetChanged. Row creation also reads
 * the "user_type" preference into user_type.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.RechargeWeeklyReportModel
import com.pelranix.esaypayall.utils.AppPrefs

class RechargeWeeklyReportAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<RechargeWeeklyReportModel>
) :
    RecyclerView.Adapter<RechargeWeeklyReportAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    var user_type = ""
    /**
     * Holds whichever list was assigned last; List typing lets read-only lists be passed to
     * updateList.
     */
    private var rechargeHistoryModalList: List<RechargeWeeklyReportModel> = rechargeHistoryModalList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_list_weekly_earning, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        // Show only the date part, dropping any time after the first space
        holder.startDate
            .setText(rechargeHistoryModal.start_date.substringBefore(" "))
        // substringBefore returns the whole string when it contains no space, so a value with no
        // time part is shown unchanged.
        holder.endDate
            .setText(rechargeHistoryModal.end_date.substringBefore(" "))
        holder.total.setText(rechargeHistoryModal.Total)
    }

    /**
     * Looks up the three row TextViews once, which binding then fills in.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var startDate: TextView = itemView.findViewById<TextView>(
            R.id.earn_text1
        )
        var endDate: TextView = itemView.findViewById<TextView>(
            R.id.earn_endDate
        )
        var total: TextView = itemView.findViewById<TextView>(R.id.earn_text2)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun getItemCount() = rechargeHistoryModalList.size

    companion object {
        const val imgUrl = " http://assets.example/assets/operator_img/"
    }

    fun filterList(filterdNames: ArrayList<RechargeWeeklyReportModel>) {
        // Replaces the shown rows with the given list as-is, then forces every row to rebind.
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    fun updateList(list: List<RechargeWeeklyReportModel>){
        rechargeHistoryModalList = list
        notifyDataSetChanged()
    }
}
