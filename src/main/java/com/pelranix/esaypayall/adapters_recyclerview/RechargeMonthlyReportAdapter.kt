/*
 * Backs a RecyclerView of monthly recharge totals, one layout_list_earning row per month, with the
 * month text placed in the date slot. The supplied list is kept by reference until filterList or
 * updateList replaces it, and each replacement calls notifyDataSetChanged so every visible row
 * rebinds. Creating a row view also refreshes user_type from the "user_type" preference.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.RechargeMonthlyReportModel
import com.pelranix.esaypayall.utils.AppPrefs

class RechargeMonthlyReportAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<RechargeMonthlyReportModel>
) :
    RecyclerView.Adapter<RechargeMonthlyReportAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    var user_type = ""
    /**
     * Typed as List so both ArrayList and read-only lists can be assigned through the replacement
     * methods.
     */
    private var rechargeHistoryModalList: List<RechargeMonthlyReportModel> = rechargeHistoryModalList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_earning, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        // The month value takes the same TextView that the daily report uses for its date, because
        // both adapters inflate the same layout.
        holder.date.setText(rechargeHistoryModal.month)
        holder.total.setText(rechargeHistoryModal.Total)
    }

    /**
     * Caches the two TextViews found in the row so binding does not repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date: TextView = itemView.findViewById<TextView>(
            R.id.earn_text1
        )
        var total: TextView = itemView.findViewById<TextView>(R.id.earn_text2)
    }

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Reads the current list each time, so the count matches whichever list was assigned last.
     */
    override fun getItemCount() = rechargeHistoryModalList.size

    companion object {
        const val imgUrl = " http://assets.example/assets/operator_img/"
    }

    fun filterList(filterdNames: ArrayList<RechargeMonthlyReportModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    fun updateList(list: List<RechargeMonthlyReportModel>){
        // Assigns the caller's list without copying it; the full rebind that follows is needed
        // because no per-item change information is passed.
        rechargeHistoryModalList = list
        notifyDataSetChanged()
    }
}
