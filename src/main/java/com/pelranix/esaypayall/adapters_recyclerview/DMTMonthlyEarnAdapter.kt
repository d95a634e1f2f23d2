/*
 * Shows monthly earning rows in a RecyclerView, one row per model, with the month in the first
 * text view and the total in the second. The constructor's list is kept as the adapter's data, and
 * filterList or updateList can swap it out wholesale, which redraws every row. Each new row is
 * inflated from layout_list_earning, and the "user_type" preference is re-read at that point.
 * Binding only copies text, so rows hold no state beyond what the current list gives them.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DMTMonthlyEarnModel
import com.pelranix.esaypayall.utils.AppPrefs

import java.util.ArrayList

class DMTMonthlyEarnAdapter
    (context: Context?, rechargeHistoryModalList: ArrayList<DMTMonthlyEarnModel>) :
    RecyclerView.Adapter<DMTMonthlyEarnAdapter.ViewHolder>() {
    // Set from the parent's context on each onCreateViewHolder call; being lateinit, reading it
    // before the first holder is created throws.
    private lateinit var mContext: Context
    var user_type = ""
    private val mInflater: LayoutInflater
    // Single source for both row count and row content, so it must only change through filterList
    // or updateList, which notify the view.
    private var rechargeHistoryModalList: List<DMTMonthlyEarnModel>

    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date: TextView = itemView.findViewById(R.id.earn_text1)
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
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_earning,parent,false)
        return ViewHolder(listItem)
    }

    // binds the data to the view children in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only binds positions below getItemCount(), so this index stays in range
        // while the list and the view agree.
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        holder.date.text = (rechargeHistoryModal.month)
        holder.total.text  = (rechargeHistoryModal.total)
    }

    // Swaps in the filtered list and redraws all rows without diffing; an empty list simply leaves
    // no rows.
    fun filterList(filterdNames: ArrayList<DMTMonthlyEarnModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    // Same effect as filterList but takes any List, such as a read-only one.
    fun updateList(list: List<DMTMonthlyEarnModel>) {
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
