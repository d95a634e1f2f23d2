/*
 * RecyclerView adapter for monthly AEPS earnings that inflates one row layout per holder and binds
 * each model's month and total into its two text views. The backing list can be swapped wholesale,
 * after which every row is redrawn.
 */
package com.pelranix.esaypayall.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs

import java.util.ArrayList

class AepsMonthlyEarnAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<AepsMonthlyEarnModel>,
) : RecyclerView.Adapter<AepsMonthlyEarnAdapter.ViewHolder>() {
    private var mContext: Context? = null
    var user_type = ""
    private val mInflater: LayoutInflater
    /**
     * Starts as the constructor's list; filterList and updateList replace the reference rather
     * than copying entries.
     */
    private var rechargeHistoryModalList: List<AepsMonthlyEarnModel> = rechargeHistoryModalList

    init {
        mInflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", (mContext)).toString()
        val listItem =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_earning, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes the current list, the same one getItemCount sizes, so it stays in range
        // after a swap.
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        holder.date.text = rechargeHistoryModal.month
        holder.total.text = rechargeHistoryModal.Total
    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    /**
     * Differs from updateList only in parameter type; both replace the list and refresh every row,
     * e.g. swapping twelve months for three rebinds three rows.
     */
    fun filterList(filterdNames: ArrayList<AepsMonthlyEarnModel>) {
        this.rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }
    fun updateList(list: List<AepsMonthlyEarnModel>) {
        rechargeHistoryModalList = list
        notifyDataSetChanged() // Notify the adapter to refresh the list
    }

    /**
     * Looks up both text views once per row so binding does no repeated view searches.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var date: TextView
        var total: TextView

        init {
            // earn_text1 receives the month and earn_text2 the total in onBindViewHolder.
            date = itemView.findViewById(R.id.earn_text1)
            total = itemView.findViewById(R.id.earn_text2)
        }
    }
    companion object {
        const val imgUrl = " http://operator-assets.example/assets/operator_img/"
    }
}
