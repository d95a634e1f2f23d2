/*
 * A RecyclerView adapter that lists widow pension applications and opens a details screen when a
 * row is tapped. Rows are backed by the list given to the constructor, or by a later filterList
 * call, and each one is bound into a layout_op_history_item view. onCreateViewHolder stores the
 * parent's context in mContext and reads userModel from a JSON preference. The tap handler uses
 * that stored context, so it relies on at least one holder having been created first.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.annotation.SuppressLint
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
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory.WidowPensionDetailsActivity
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.model.WidowPensionHistoryModel
import com.pelranix.esaypayall.utils.AppPrefs

import java.io.Serializable
import java.util.Locale

class WidowRegHistroryAdapter(context: Context?, wpHistoryModalList: ArrayList<WidowPensionHistoryModel>) :
    RecyclerView.Adapter<WidowRegHistroryAdapter.ViewHolder>() {

    /**
     * Stays null until the first onCreateViewHolder call; the click listener force-unwraps it.
     */
    private var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var wpHistoryModalList: List<WidowPensionHistoryModel> = wpHistoryModalList
    /**
     * Set in onCreateViewHolder, so reading it before any row is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userModel: UserModel


    /**
     * Holds the given list by reference rather than copying it, and redraws every row, since no
     * finer change notification is sent.
     */
    fun filterList(filterdNames: ArrayList<WidowPensionHistoryModel>) {
        this.wpHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context

        val gson = Gson()
        // The stored user JSON is parsed again each time a new holder is created.
        val json = AppPrefs.getStringPref("userModel", mContext)
        userModel = gson.fromJson(json, UserModel::class.java)

        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_op_history_item, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return wpHistoryModalList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = wpHistoryModalList[position]

        holder.tvTitle.text = model.applicant_name
        holder.tvApplyDate.text = model.applied_datetime
        holder.tvApplicationId.text = model.application_id
        holder.tvDistrictName.text = model.district_name
        holder.tvTehsilName.text = model.tehsil_name
        holder.tvBankName.text = model.bank_name
        // The amount is joined after the rupee sign, so 500 is shown as "₹ 500".
        holder.tvAmount.text = "₹ " + model.application_amount
        // Locale.ROOT keeps the upper-casing independent of the device language; a null status
        // sets null text.
        holder.tvStatus.text = model.application_status?.uppercase(Locale.ROOT)

        // Opens the details screen for the tapped application
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, WidowPensionDetailsActivity::class.java)
            // The cast throws ClassCastException unless the model implements Serializable; the
            // details screen gets it under the key "details".
            intent.putExtra("details", model as Serializable)
            mContext!!.startActivity(intent)
        }
    }

    /**
     * Looks up each row's views once in init, so binding only assigns text; the status view comes
     * from the tvStatusDP id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView
        var tvApplyDate: TextView
        var tvApplicationId: TextView
        var tvDistrictName: TextView
        var tvTehsilName: TextView
        var tvBankName: TextView
        var tvAmount: TextView
        var tvStatus: TextView
        var llDPHistory: LinearLayout


        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvApplyDate = itemView.findViewById(R.id.tvApplyDate)
            tvApplicationId = itemView.findViewById(R.id.tvApplicationId)
            tvDistrictName = itemView.findViewById(R.id.tvDistrictName)
            tvTehsilName = itemView.findViewById(R.id.tvTehsilName)
            tvBankName = itemView.findViewById(R.id.tvBankName)
            tvAmount = itemView.findViewById(R.id.tvAmount)
            tvStatus = itemView.findViewById(R.id.tvStatusDP)
            llDPHistory = itemView.findViewById(R.id.llDPHistory)


        }
    }
}
