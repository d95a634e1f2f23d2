/*
 * Binds CreditCardReportModel rows to the layout_list_credit_card_report item view for the report
 * RecyclerView. The constructor list is kept by reference, so the activity's clear and add calls
 * appear here once notifyDataSetChanged runs. filterList swaps in a different list instead.
 * onCreateViewHolder stores the parent's context in mContext, and onBindViewHolder needs that to
 * have happened first. Each ViewHolder keeps its status view's original text colors, so a recycled
 * row can be reset after showing a green SUCCESS.
 */
package com.pelranix.esaypayall.pan_card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs

class CreditCardReportAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<CreditCardReportModel>
) :
    RecyclerView.Adapter<CreditCardReportAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var rechargeHistoryModalList: List<CreditCardReportModel>
    private var mContext: Context? = null
    var context: Context?
    var user_type = ""

    //Most important method where the Views are created
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //Use a LayoutInflater to inflate the list item layout
        mContext = parent.context
        // Read again from AppPrefs each time a holder is created, and converted with toString.
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_credit_card_report, parent, false)
        return ViewHolder(listItem, mContext!!)
    }

    //This method is where we assign values to Views that we created in OnCreateViewHolder() method
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal: CreditCardReportModel = rechargeHistoryModalList.get(position)
        holder.tvTxnId.text = rechargeHistoryModal.id
        // The Rupee string resource, a space, and the amount. For example, amount "500" becomes
        // the symbol followed by " 500".
        holder.tvAmount.text =
            mContext!!.resources.getString(R.string.Rupee) + " " + rechargeHistoryModal.amount
        holder.tvCardNumber.text = "Card Number: " + rechargeHistoryModal.card_no
        holder.tvRefId.text = "REF ID: " + rechargeHistoryModal.refid
        holder.tvStatus.text = "Status: " + rechargeHistoryModal.status
        holder.tvName.text = "Name: " + rechargeHistoryModal.cus_name
        holder.tvDate.text = rechargeHistoryModal.credit_datetime
        // The comparison ignores case, so "success" shows as "SUCCESS" in green, without the
        // "Status: " prefix set just above. Every other status keeps the prefix.
        if (rechargeHistoryModal.status.equals("SUCCESS", ignoreCase = true)) {
            holder.tvStatus.text = rechargeHistoryModal.status.toUpperCase()
            holder.tvStatus.setTextColor(mContext!!.resources.getColor(R.color.material_green_700))
        } else {
            // Recycled holders may still carry the green from an earlier SUCCESS row, so the saved
            // colors are restored.
            holder.tvStatus.setTextColor(holder.defaultStatusColors)
        }
    }

    //Return the size arraylist
    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    // method to filter the recyclerview data and change the data in arraylist
    fun filterList(filterdNames: ArrayList<CreditCardReportModel>) {
        // After this, changes to the old list no longer reach the adapter.
        this.rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View, var context: Context) : RecyclerView.ViewHolder(itemView) {
        //Defining views from the layout
        var tvTxnId: TextView = itemView.findViewById(R.id.tvTxnId)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var tvRefId: TextView = itemView.findViewById(R.id.tvRefId)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvCardNumber: TextView = itemView.findViewById(R.id.tvCardNumber)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        /**
         * Captured when the holder is created, before any bind changes the color.
         */
        val defaultStatusColors = tvStatus.textColors
    }

    companion object {
        const val imgUrl = " http://recharge-portal.example/assets/operator_img/"
    }

    //Constructor for our custom adapter
    init {
        this.context = context
        mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }
}
