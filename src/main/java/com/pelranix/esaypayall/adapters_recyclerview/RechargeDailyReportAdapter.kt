/*
 * Feeds a RecyclerView with daily recharge report rows, each inflated from layout_list_earning and
 * showing a transaction date beside its total. The constructor list is held by reference, and
 * filterList or updateList swap in a whole new list and then ask the RecyclerView to rebind every
 * row. Each time a row view is created, the "user_type" preference is read into user_type.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.RechargeDailyReportModel
import com.pelranix.esaypayall.utils.AppPrefs

class RechargeDailyReportAdapter(context: Context?, rechargeHistoryModalList: ArrayList<RechargeDailyReportModel>) :
    RecyclerView.Adapter<RechargeDailyReportAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    var user_type = ""
    /**
     * Declared as List rather than ArrayList, so updateList can accept read-only lists while
     * filterList still takes an ArrayList.
     */
    private var rechargeHistoryModalList: List<RechargeDailyReportModel> = rechargeHistoryModalList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem: View =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_earning, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The RecyclerView only passes positions below getItemCount, so this index stays valid as
        // long as list swaps go through the two notifying methods.
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        holder.date.setText(rechargeHistoryModal.txn_date)
        holder.total.setText(rechargeHistoryModal.Total)
    }

    /**
     * Looks up both TextViews once per inflated row, so later binds reuse them instead of
     * searching the view tree again.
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

    override fun getItemCount() = rechargeHistoryModalList.size

    companion object {
        const val imgUrl = " http://assets.example/assets/operator_img/"
    }

    fun filterList(filterdNames: ArrayList<RechargeDailyReportModel>) {
        // Only the reference is replaced, with no copy, so later edits to the caller's list show
        // up on the next bind but trigger no redraw by themselves.
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    fun updateList(list: List<RechargeDailyReportModel>){
        rechargeHistoryModalList = list
        notifyDataSetChanged()
    }

}
