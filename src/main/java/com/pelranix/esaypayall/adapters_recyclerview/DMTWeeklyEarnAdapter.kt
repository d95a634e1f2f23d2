/*
 * Shows weekly earning rows in a RecyclerView, each with a start date, an end date and a total
 * taken from one model. It works like the monthly adapter: the constructor's list is the data,
 * filterList or updateList replace it and redraw every row, and each new row is inflated from
 * layout_list_weekly_earning. Binding trims both date strings at their first space, so only the
 * part before any time suffix is shown.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DMTWeeklyEarnModel
import com.pelranix.esaypayall.utils.AppPrefs

import java.util.ArrayList

class DMTWeeklyEarnAdapter
    (context: Context?, rechargeHistoryModalList: ArrayList<DMTWeeklyEarnModel>) :
    RecyclerView.Adapter<DMTWeeklyEarnAdapter.ViewHolder>() {
    // Assigned when a holder is created; accessing it earlier throws because it is lateinit.
    private lateinit var mContext: Context
    var user_type = ""
    private val mInflater: LayoutInflater
    // Drives both the row count and each row's content; replace it only through the methods that
    // call notifyDataSetChanged.
    private var rechargeHistoryModalList: List<DMTWeeklyEarnModel>

    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // earn_text1 and earn_text2 are the same ids the monthly layout uses, with earn_endDate
        // added for the second date.
        var startDate: TextView = itemView.findViewById(R.id.earn_text1)
        var endDate: TextView = itemView.findViewById(R.id.earn_endDate)
        var total: TextView = itemView.findViewById(R.id.earn_text2)
    }

    // total number of rows
    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_weekly_earning,parent,false)
        return ViewHolder(listItem)
    }

    // binds the data to the view children in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        // substringBefore keeps the text ahead of the first space, so a value with a trailing time
        // part loses it; a value with no space is shown whole.
        holder.startDate.text = (rechargeHistoryModal.start_date.substringBefore(" "))
        holder.endDate.text = rechargeHistoryModal.end_date.substringBefore(" ")
        holder.total.text  = (rechargeHistoryModal.total)
    }

    // Replaces the data with the filtered list and redraws every row; an empty list shows nothing.
    fun filterList(filterdNames: ArrayList<DMTWeeklyEarnModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    // Same as filterList but accepts any List.
    fun updateList(list: List<DMTWeeklyEarnModel>) {
        rechargeHistoryModalList = list
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://operator-images.example/assets/operator_img/"
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }
}
