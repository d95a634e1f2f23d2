/*
 * RecyclerView adapter that lists DMT transactions along with the commission earned for the
 * current user's type. onCreateViewHolder reads the user model and user type from prefs and
 * inflates a row, and onBindViewHolder fills that row's text and colours its status. Each
 * ViewHolder can also act as an AppApiCalls listener: checkStatus sends a status request for a
 * transaction, and a true reply makes the hosting screen reload its history. filterList swaps in
 * another list and redraws every row.
 */
package com.pelranix.esaypayall.dmt

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import org.json.JSONException
import org.json.JSONObject

class DmtCommissionHistoryAdapter(context: Context?, rechargeHistoryModalList: ArrayList<DmtHistoryModel>) :
    RecyclerView.Adapter<DmtCommissionHistoryAdapter.ViewHolder>() {
    private var mContext: Context? = null
    lateinit var userModel: UserModel
    var context: Context? = context
    val CHECK_STATUS = "CHECK_STATUS"
    var user_type: String = ""
    private val mInflater: LayoutInflater
    /**
     * Holds the caller's list itself, not a copy, so changes the caller makes to it show up here
     * after the next notify.
     */
    private var rechargeHistoryModalList: List<DmtHistoryModel>

    // data is passed into the constructor
    init {
        this.mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }


    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Prefs are re-read and userModel replaced each time a holder is created. onBindViewHolder
        // relies on this, since RecyclerView creates a holder before it binds one.
        mContext = parent.context
        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", mContext)
        userModel = gson.fromJson(json, UserModel::class.java)
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_dmt_commission_history, parent, false)
        return ViewHolder(listItem, mContext!!)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        holder.tvTxnId.text = rechargeHistoryModal.imps_ref_no
        holder.tvAccountNumber.text = "Account Number: " + rechargeHistoryModal.account_num
        holder.tvAmount.text =
            "Amount: " + mContext!!.resources.getString(R.string.Rupee) + " " + rechargeHistoryModal.amount
        // The commission shown depends on cus_type: "retailer" gives retailer_commission,
        // "distributor" gives distributor_commission, and any other value falls through to
        // master_commission.
        if (userModel.cus_type.equals("retailer")) {
            holder.tvCommissionReceived.text =
                "Commission Received: " + mContext!!.resources.getString(R.string.Rupee) + " " + rechargeHistoryModal.retailer_commission
        } else if (userModel.cus_type.equals("distributor")) {
            holder.tvCommissionReceived.text =
                "Commission Received: " + mContext!!.resources.getString(R.string.Rupee) + " " + rechargeHistoryModal.distributor_commission
        } else {
            holder.tvCommissionReceived.text =
                "Commission Received: " + mContext!!.resources.getString(R.string.Rupee) + " " + rechargeHistoryModal.master_commission
        }
        holder.tvStatusType.text = "Status: " + rechargeHistoryModal.status
        holder.tvDate.text = rechargeHistoryModal.dmt_trnx_date
        // Matching ignores case, so "success" and "PENDING" both match; every other status,
        // including an empty one, is coloured red.
        if (rechargeHistoryModal.status.equals("SUCCESS", ignoreCase = true)) {
            holder.tvStatusType.setTextColor(mContext!!.resources.getColor(R.color.material_green_700))
        } else if (rechargeHistoryModal.status
                .equals("Pending", ignoreCase = true)
        ) {
            holder.tvStatusType.setTextColor(mContext!!.resources.getColor(R.color.amber))
        } else {
            holder.tvStatusType.setTextColor(mContext!!.resources.getColor(R.color.material_red_700))
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View, var context: Context) :
        RecyclerView.ViewHolder(itemView), AppApiCalls.OnAPICallCompleteListener {
        var tvTxnId: TextView
        var tvDate: TextView
        var tvAccountNumber: TextView
        var tvAmount: TextView
        var tvStatusType: TextView
        var tvCommissionReceived: TextView

        init {
            this.tvTxnId = itemView.findViewById(R.id.tvTxnId)
            this.tvDate = itemView.findViewById(R.id.tvDate)
            this.tvAccountNumber = itemView.findViewById(R.id.tvAccountNumber)
            this.tvAmount = itemView.findViewById(R.id.tvAmount)
            this.tvStatusType = itemView.findViewById(R.id.tvStatusType)
            this.tvCommissionReceived = itemView.findViewById(R.id.tvCommissionReceived)
        }

        /**
         * The holder passes itself as the listener, so the reply arrives in this holder's
         * onAPICallCompleteListner rather than in the activity's.
         */
        fun checkStatus(dmt_user_id: String, CHECK_STATUS: String, context: Context) {
            if (AppCommonMethods(context).isNetworkAvailable) {
                val mAPIcall = AppApiCalls(
                    context,
                    CHECK_STATUS,
                    this
                )
                mAPIcall.checkStatus(dmt_user_id)
            } else {
                Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
            }
        }

        @Throws(JSONException::class)
        override fun onAPICallCompleteListner(
            item: Any?,
            flag: String?,
            result: String
        ) {
            // Only replies tagged "CHECK_STATUS" are handled, so checkStatus must be called with
            // exactly that tag for its reply to be used.
            if (flag == "CHECK_STATUS") {
                Log.e("CHECK_STATUS", result)
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                // Same substring test as the activity: any status containing "true" counts as
                // success. In either case the server's "result" text is shown.
                if (status.contains("true")) {
                    Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT)
                        .show()
                    // Both screens that show this adapter reload through their dmtHistory.
                    // Reloads using the "user_id" pref, not the model's cus_id.
                    val user_id = AppPrefs.getStringPref("user_id", context).toString()
                    // The reload happens only when the holder's context is one of these two
                    // activities; any other context just gets the toast.
                    when (val dmtCommissionHistoryActivity = context) {
                        is DmtCommissionHistoryActivity -> dmtCommissionHistoryActivity.dmtHistory(user_id)
                        is ViewDmtTransactionActivity -> dmtCommissionHistoryActivity.dmtHistory(user_id)
                    }
                } else {
                    Toast.makeText(context, jsonObject.getString("result"), Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    /**
     * Replaces the list reference and redraws all rows; the list passed in becomes the one that
     * getItemCount and onBindViewHolder read.
     */
    fun filterList(filterdNames: ArrayList<DmtHistoryModel>) {
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://images.example/assets/operator_img/"
    }
}
