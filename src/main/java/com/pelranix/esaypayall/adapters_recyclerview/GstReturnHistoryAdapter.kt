/*
 * Feeds a RecyclerView with GST return filing history. Each GstReturnHistoryModel in the current
 * list becomes one layoutlist_gst_return_history row showing its filing details, with top and
 * bottom bands tinted by filing_status. filterList swaps the list and forces a full rebind. A tap
 * on a row opens GstReturnDetailsActivity carrying that row's model, through the context captured
 * in onCreateViewHolder.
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
import com.pelranix.esaypayall.gstfilling.GstReturnDetailsActivity
import com.pelranix.esaypayall.model.GstReturnHistoryModel
import java.io.Serializable

class GstReturnHistoryAdapter(context: Context?, private var gstReturnHistoryList: List<GstReturnHistoryModel>) : RecyclerView.Adapter<GstReturnHistoryAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Stores the given list itself, not a copy, and rebinds all rows. Later reads of size and
     * items come from this list. An empty list leaves the RecyclerView with no rows.
     */
    fun filterList(filterdNames: ArrayList<GstReturnHistoryModel>) {
        gstReturnHistoryList = filterdNames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Holders are always created before they are bound, so this context is in place before any
        // row's click listener can run.
        mContext = parent.context
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layoutlist_gst_return_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return gstReturnHistoryList.size
    }

    /**
     * @param holder   object reference of the custom view holder
     * @param position position of the object in the list
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is bounded by getItemCount(), which reads the same list, so it indexes
        // within range.
        val gstReturnHistoryModel = gstReturnHistoryList[position]

        holder.tvAppliedDateGR.setText(gstReturnHistoryModel.filing_datetime)
        holder.tvStatusGR.setText(gstReturnHistoryModel.filing_status)
        holder.tvApplicationNumberGR.setText(gstReturnHistoryModel.filing_id)
        holder.tvNameGR.setText(gstReturnHistoryModel.applied_name)
        holder.tvEmailGR.setText(gstReturnHistoryModel.applied_email_add)
        holder.tvContactNoGR.setText(gstReturnHistoryModel.applied_mob_no)
        holder.tvTypeOfReturnGR.setText(gstReturnHistoryModel.type_of_return)
        holder.tvRemarkGR.setText(gstReturnHistoryModel.remark)
        // The label is fixed text followed by the amount, so an amount of 1200 shows as Amount
        // Paid : 1200.
        holder.tvTotalGR.setText("Amount Paid : " + gstReturnHistoryModel.amount)
        // Setting the listener on every bind overwrites the previous item's listener on a recycled
        // row, so the tap always opens the model shown now.
        holder.itemView.setOnClickListener {
            val intent = Intent(mContext, GstReturnDetailsActivity::class.java)
            // The model is attached whole as a Serializable extra under this key. The cast throws
            // ClassCastException at runtime if the model class does not implement Serializable.
            intent.putExtra("gstReturnHistoryModel", gstReturnHistoryModel as Serializable)
            mContext!!.startActivity(intent)
        }
        val bgColor: String
        // The status is matched exactly and case-sensitively. Rejected gives #C0392B, while
        // unlisted text such as rejected or Filed gets #003566.
        when (gstReturnHistoryModel.filing_status) {
            "Pending" -> bgColor = "#555555"
            "Processing" -> bgColor = "#2980B9"
            "Approved" -> bgColor = "#229954"
            "Rejected" -> bgColor = "#C0392B"
            else -> bgColor = "#003566"
        }
        // With an empty filing_status, both bands are cleared to transparent.
        if (gstReturnHistoryModel.filing_status.length > 0) {
            // Any non-empty status, including an unrecognized one, gets a color from the when
            // above. Each choice is a #RRGGBB string that Color.parseColor accepts.
            holder.ll_top.setBackgroundColor(Color.parseColor(bgColor))
            holder.ll_bottom.setBackgroundColor(Color.parseColor(bgColor))
        } else {
            holder.ll_top.setBackgroundColor(Color.TRANSPARENT)
            holder.ll_bottom.setBackgroundColor(Color.TRANSPARENT)
        }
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
        var tvNameGR: TextView
        var tvApplicationNumberGR: TextView
        var tvEmailGR: TextView
        var tvContactNoGR: TextView
        var tvTypeOfReturnGR: TextView
        var tvStatusGR: TextView
        var tvRemarkGR: TextView
        var tvAppliedDateGR: TextView
        var tvTotalGR: TextView
        var ll_bottom: RelativeLayout
        var ll_top: LinearLayout

        init {
            tvNameGR = itemView.findViewById(R.id.tvNameGR)
            tvApplicationNumberGR = itemView.findViewById(R.id.tvApplicationNumberGR)
            tvEmailGR = itemView.findViewById(R.id.tvEmailGR)
            tvContactNoGR = itemView.findViewById(R.id.tvContactNoGR)
            tvTypeOfReturnGR = itemView.findViewById(R.id.tvTypeOfReturnGR)
            tvStatusGR = itemView.findViewById(R.id.tvStatusGR)
            tvRemarkGR = itemView.findViewById(R.id.tvRemarkGR)
            tvAppliedDateGR = itemView.findViewById(R.id.tvAppliedDateGR)
            tvTotalGR = itemView.findViewById(R.id.tvTotalGR)
            ll_top = itemView.findViewById(R.id.ll_top)
            ll_bottom = itemView.findViewById(R.id.ll_bottom)
        }
    }
}
