/*
 * Feeds a RecyclerView with GST registration history rows. Each GstRegHistoryModel in the current
 * list is bound to one inflated layoutlist_gsthistory row, whose text fields show the record and
 * whose top and bottom bands are tinted by its status. filterList swaps the backing list and
 * forces a full rebind, so getItemCount and onBindViewHolder both read the list that was set last.
 * Tapping a row opens GstRegHistoryDetailsActivity with that row's model attached, using the
 * context captured when row views are created.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.gstfilling.GstRegHistoryDetailsActivity
import com.pelranix.esaypayall.model.GstRegHistoryModel
import java.io.Serializable

class GstRegHistoryAdapter(context: Context?, private var gstRegHistoryList: List<GstRegHistoryModel>) : RecyclerView.Adapter<GstRegHistoryAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Replaces the backing list with the given one and redraws every row. The adapter stores this
     * reference rather than a copy. An empty list shows no rows.
     */
    fun filterList(filterdNames: ArrayList<GstRegHistoryModel>) {
        gstRegHistoryList = filterdNames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Captures the parent's context for the row click listener. A holder is always created
        // before it is bound, so this is set before any listener can use it.
        mContext = parent.context
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layoutlist_gsthistory, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return gstRegHistoryList.size
    }

    /**
     * @param holder   object reference of the custom view holder
     * @param position position of the object in the list
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes a position in 0 until getItemCount(), which reads this same list.
        val gstRegHistoryModel = gstRegHistoryList[position]

        holder.tvAppliedDateGstReg.setText(gstRegHistoryModel.add_datetime)
        holder.tvStatusGstReg.setText(gstRegHistoryModel.gst_reg_status)
        holder.tvApplicationNumberGstReg.setText(gstRegHistoryModel.reg_id)
        holder.tvNameGstReg.setText(gstRegHistoryModel.person_name)
        holder.tvEmailGstReg.setText(gstRegHistoryModel.email_add)
        holder.tvContactNoGstReg.setText(gstRegHistoryModel.mobile_no)
        holder.tvEnterPrizeNameGstReg.setText(gstRegHistoryModel.organization_name)
        holder.tvRemarkGstReg.setText(gstRegHistoryModel.remark)
        // The amount is appended to a fixed label, so a reg_amount of 500 shows as Amount Paid :
        // 500.
        holder.tvTotalGstReg.setText("Amount Paid : " + gstRegHistoryModel.reg_amount)
        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a reused row opens the record it now shows.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, GstRegHistoryDetailsActivity::class.java)
            // The whole model is attached as a Serializable extra under this key. The cast throws
            // ClassCastException at runtime if the model class is not Serializable.
            intent.putExtra("gstRegHistoryModel", gstRegHistoryModel as Serializable)
            mContext!!.startActivity(intent)
        }
        val bgColor: String
        // The status must match exactly and case-sensitively. Approved gives #229954, while any
        // other text, such as approved or Cancelled, falls to #003566.
        when (gstRegHistoryModel.gst_reg_status) {
            "Pending" -> bgColor = "#555555"
            "Processing" -> bgColor = "#2980B9"
            "Approved" -> bgColor = "#229954"
            "Rejected" -> bgColor = "#C0392B"
            else -> bgColor = "#003566"
        }
        // An empty status also gets the fallback color, so a reused row never keeps an old color.
        // The top and bottom bands always get the same color.
        holder.ll_top.setBackgroundColor(Color.parseColor(bgColor))
        holder.ll_bottom.setBackgroundColor(Color.parseColor(bgColor))
    }

    private fun generateDarkerColor(): Int {
        // Each RGB component is picked from 50..150 for a muted, darker color
        val red = (50..150).random()
        val green = (50..150).random()
        val blue = (50..150).random()
        return Color.rgb(red, green, blue)
    }

    /**
     * Custom view holder to hold the view context-reference
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvNameGstReg: TextView
        var tvApplicationNumberGstReg: TextView
        var tvEmailGstReg: TextView
        var tvContactNoGstReg: TextView
        var tvEnterPrizeNameGstReg: TextView
        var tvStatusGstReg: TextView
        var tvRemarkGstReg: TextView
        var tvAppliedDateGstReg: TextView

        var tvTotalGstReg: TextView
        var ll_top: LinearLayout
        var ll_bottom: RelativeLayout

        init {
            tvNameGstReg = itemView.findViewById(R.id.tvNameGstReg)
            tvApplicationNumberGstReg = itemView.findViewById(R.id.tvApplicationNumberGstReg)
            tvEmailGstReg = itemView.findViewById(R.id.tvEmailGstReg)
            tvContactNoGstReg = itemView.findViewById(R.id.tvContactNoGstReg)
            tvEnterPrizeNameGstReg = itemView.findViewById(R.id.tvEnterPrizeNameGstReg)
            tvStatusGstReg = itemView.findViewById(R.id.tvStatusGstReg)
            tvRemarkGstReg = itemView.findViewById(R.id.tvRemarkGstReg)
            tvAppliedDateGstReg = itemView.findViewById(R.id.tvAppliedDateGstReg)
            tvTotalGstReg = itemView.findViewById(R.id.tvTotalGstReg)
            ll_top = itemView.findViewById(R.id.ll_top)
            ll_bottom = itemView.findViewById(R.id.ll_bottom)
        }
    }
}
