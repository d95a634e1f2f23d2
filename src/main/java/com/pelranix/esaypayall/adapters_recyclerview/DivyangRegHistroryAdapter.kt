/*
 * Lists disability pension application history in a RecyclerView and opens a detail screen when a
 * row is tapped. Each time a holder is created, the stored "userModel" JSON preference is parsed
 * with Gson into userModel, and the row is inflated from layout_dp_history_item. Binding fills
 * nine text fields from one DivyangPensionHistoryModel, formats the amount and status, and
 * attaches a click listener that passes that same model to DivyangHistoryDetailsActivity. The list
 * comes from the constructor, and filterList replaces it, which redraws every row.
 */
package com.pelranix.esaypayall.adapters_recyclerview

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
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory.DivyangHistoryDetailsActivity
import com.pelranix.esaypayall.model.DivyangPensionHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppPrefs

import java.io.Serializable

class DivyangRegHistroryAdapter
    (context: Context?, dpHistoryModalList: ArrayList<DivyangPensionHistoryModel>) : RecyclerView.Adapter<DivyangRegHistroryAdapter.ViewHolder>() {
    // Holds the context of the last parent passed to onCreateViewHolder; the click listeners start
    // the detail activity from it.
    private lateinit var mContext: Context

    // Re-parsed from the "userModel" preference on every onCreateViewHolder call, so it reflects
    // whatever JSON is stored when the latest row is created.
    lateinit var userModel: UserModel

    private val mInflater: LayoutInflater

    // Single data source for row count and binding; change it only via filterList so the view is
    // told to redraw.
    private var dpHistoryModalList: List<DivyangPensionHistoryModel>

    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Fields are assigned once in init by looking up ids in the inflated row, so the layout
        // must contain every one of them.
        var tvTitle: TextView
        var tvApplyDate: TextView
        var tvApplicationId: TextView
        var tvDistrictName: TextView
        var tvTehsilName: TextView
        var tvBankName: TextView
        var tvDisablityType: TextView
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
            tvDisablityType = itemView.findViewById(R.id.tvDisablityType)
            tvAmount = itemView.findViewById(R.id.tvAmount)
            tvStatus = itemView.findViewById(R.id.tvStatusDP)
            llDPHistory = itemView.findViewById(R.id.llDPHistory)
        }
    }

    // inflates the cell layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", mContext)
        // Gson maps the stored JSON onto UserModel by field name; fields missing from the JSON
        // stay at whatever Gson leaves them.
        userModel = gson.fromJson(json, UserModel::class.java)
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_dp_history_item, parent, false)
        return ViewHolder(listItem)
    }
    // total number of rows
    override fun getItemCount(): Int {
        return dpHistoryModalList.size
    }
    // binds the data to the view children in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val modal: DivyangPensionHistoryModel = dpHistoryModalList.get(position)
        holder.tvTitle.text = modal.applicant_name
        holder.tvApplyDate.text = modal.application_add_datetime
        holder.tvApplicationId.text = modal.application_id
        holder.tvDistrictName.text = modal.district_name
        holder.tvTehsilName.text = modal.tehsil_name
        holder.tvBankName.text = modal.bank_name
        holder.tvDisablityType.text = modal.disability_type
        // Prefixes the amount with the rupee sign and a space, so "500" shows as "₹ 500".
        holder.tvAmount.text = "\u20B9 " + modal.amount
        // Shown upper-cased, so "pending" appears as "PENDING".
        holder.tvStatus.text = modal.status.toUpperCase()

        // Set again on every bind, so a recycled holder always opens the model bound to it most
        // recently, not the one it was first created for.
        holder.itemView.setOnClickListener{
            val intent = Intent(mContext, DivyangHistoryDetailsActivity::class.java)
            // The cast means the model must implement Serializable, or the tap fails with a
            // ClassCastException; the detail screen reads it back under the "details" key.
            intent.putExtra("details", modal as Serializable)
            mContext.startActivity(intent)
        }
    }

    // Replaces the whole list with the filtered one and redraws all rows; an empty list leaves the
    // view blank.
    fun filterList(filterdNames: ArrayList<DivyangPensionHistoryModel>) {
        dpHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        this.dpHistoryModalList = dpHistoryModalList
    }
}
