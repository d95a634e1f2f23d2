/*
 * Shows a list of old-age pension application records as rows in a RecyclerView. Each row shows
 * one record's applicant, dates, location, bank, amount and status. Tapping a row opens
 * OldHistoryDetailsActivity with that record attached. filterList swaps in a new list and redraws
 * every row.
 */
package com.pelranix.esaypayall.activities_aeps

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge.OldHistoryDetailsActivity
import com.pelranix.esaypayall.model.OldPensionHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs

import java.io.Serializable

class OldRegHistroryAdapter(context: Context?, private var opHistoryModalList: ArrayList<OldPensionHistoryModel>) :
    RecyclerView.Adapter<OldRegHistroryAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Set in onCreateViewHolder. RecyclerView creates holders before binding them, so this is
     * non-null by the time a click listener runs.
     */
    private var mContext: Context? = null
    lateinit var userModel: UserModel
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", mContext)
        // Parsed again from the "userModel" preference on every holder creation. Because it is
        // lateinit, reading it before the first onCreateViewHolder throws.
        userModel = gson.fromJson(json, UserModel::class.java)

        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_op_history_item, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return opHistoryModalList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modal = opHistoryModalList[position]
        holder.tvTitle.text=modal.applicant_name
        holder.tvApplyDate.text=modal.applied_datetime
        holder.tvApplicationId.text=modal.application_id
        holder.tvDistrictName.text=modal.district_name
        holder.tvTehsilName.text=modal.tehsil_name
        holder.tvBankName.text=modal.bank_name
        // Prefixes the rupee sign and a space, so an amount of 1000 shows as "₹ 1000".
        holder.tvAmount.text="₹ "+modal.application_amount
        holder.tvStatus.text=modal.application_status


        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, OldHistoryDetailsActivity::class.java)
            // The cast needs OldPensionHistoryModel to implement Serializable, or it throws
            // ClassCastException. The record travels under the key "details".
            intent.putExtra("details",modal as Serializable)
            mContext!!.startActivity(intent)
        }

    }

    fun filterList(filterdNames: ArrayList<OldPensionHistoryModel>) {
        // Keeps the caller's list as it is, without copying it. Later changes the caller makes to
        // that list show up on the next redraw.
        this.opHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvApplyDate: TextView = itemView.findViewById(R.id.tvApplyDate)
        var tvApplicationId: TextView = itemView.findViewById(R.id.tvApplicationId)
        var tvDistrictName: TextView = itemView.findViewById(R.id.tvDistrictName)
        var tvTehsilName: TextView = itemView.findViewById(R.id.tvTehsilName)
        var tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
        var tvAmount: TextView = itemView.findViewById(R.id.tvAmount)
        /**
         * Bound to the layout id tvStatusDP, not tvStatus.
         */
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatusDP)
        var llDPHistory: LinearLayout = itemView.findViewById(R.id.llDPHistory)


    }
}
