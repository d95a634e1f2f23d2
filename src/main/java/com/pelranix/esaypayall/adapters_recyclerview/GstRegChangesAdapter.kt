/*
 * Shows GST registration change requests in a RecyclerView, with one card per record.
 * onCreateViewHolder inflates the row layout, and ViewHolder looks up its views once, also saving
 * the original backgrounds of the two container layouts. onBindViewHolder copies the record's
 * fields into the text views and tints both containers by status. filterList swaps the backing
 * list and rebinds every row, and getItemCount reads that same list, so both stay in step.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.GstRegChangesModel

import kotlin.random.Random
import kotlin.ranges.IntRange

/**
 * The list is held by reference and read on every bind and count, so replacing it should go
 * through filterList.
 */
class GstRegChangesAdapter(
    context: Context?,
    private var gstRegChangesHistoryList: List<GstRegChangesModel>
) : RecyclerView.Adapter<GstRegChangesAdapter.ViewHolder>() {
    private var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The caller's ArrayList is kept by reference rather than copied, and notifyDataSetChanged
     * rebinds all visible rows instead of diffing.
     */
    fun filterList(filterdNames: ArrayList<GstRegChangesModel>) {
        gstRegChangesHistoryList = filterdNames
        notifyDataSetChanged() // Let the adapter know the data changes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layoutlist_regchanges_history, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // RecyclerView only passes positions from 0 until getItemCount, so the index stays within
        // the current list.
        val gstRegChangesHistoryModel = gstRegChangesHistoryList[position]

        holder.tvAppliedDateGstChanges.text = gstRegChangesHistoryModel.changes_datetime
        holder.tvStatusGstChanges.text = gstRegChangesHistoryModel.status
        holder.tvApplicationNumberGstChanges.text = gstRegChangesHistoryModel.reg_id
        holder.tvNameGstChanges.text = gstRegChangesHistoryModel.applied_name
        holder.tvEmailGstChanges.text = gstRegChangesHistoryModel.applied_email_add
        holder.tvContactNoGstChanges.text = gstRegChangesHistoryModel.applied_mob_no
        holder.tvWhatsAppNoGstChanges.text = gstRegChangesHistoryModel.whatsapp_no
        holder.tvChangesRequirementGstChanges.text = gstRegChangesHistoryModel.change_requirement
        holder.tvRemarkGstChanges.text = gstRegChangesHistoryModel.remark
        // For example, an amount of 500 is shown as "Amount Paid : 500".
        holder.tvTotalGstChanges.text = "Amount Paid : " + gstRegChangesHistoryModel.amount

        val status: String = gstRegChangesHistoryModel.status
        val color: String
        // Matching is exact and case-sensitive, so "approved" or an empty status falls to the else
        // branch. For example, "Processing" gives #2980B9.
        when (status) {
            "Approved" -> {
                color = "#229954"
            }
            "Pending" -> {
                color = "#555555"
            }
            "Rejected" -> {
                color = "#C0392B"
            }
            "Processing" -> {
                color = "#2980B9"
            }
            else -> {
                color = "#003566"
            }
        }

        // An empty status restores the backgrounds the layout inflated with, so a recycled row
        // does not keep the color from its last bind.
        if (status.length > 0) {
            // All five colors use the #RRGGBB form, which Color.parseColor accepts.
            holder.ll_top.setBackgroundColor(Color.parseColor(color))
            holder.ll_bottom.setBackgroundColor(Color.parseColor(color))
        } else {
            holder.ll_top.background = holder.ll_top_default?.newDrawable()
            holder.ll_bottom.background = holder.ll_bottom_default?.newDrawable()
        }

    }

    // Function to generate a random darker color
    private fun generateDarkerColor(): Int {
        // IntRange.random includes both ends, so each channel lies between 50 and 150, for example
        // rgb(50, 150, 100), and stays well below 255.
        val red = IntRange(50, 150).random(Random)
        val green = IntRange(50, 150).random(Random)
        val blue = IntRange(50, 150).random(Random)
        return Color.rgb(red, green, blue)
    }


    override fun getItemCount(): Int {
        return this.gstRegChangesHistoryList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvNameGstChanges: TextView
        var tvApplicationNumberGstChanges: TextView
        var tvEmailGstChanges: TextView
        var tvContactNoGstChanges: TextView
        var tvChangesRequirementGstChanges: TextView
        var tvStatusGstChanges: TextView
        var tvRemarkGstChanges: TextView
        var tvAppliedDateGstChanges: TextView
        var tvTotalGstChanges: TextView
        var tvWhatsAppNoGstChanges: TextView
        var ll_top: LinearLayout
        var ll_bottom: RelativeLayout
        /**
         * A ConstantState is kept instead of the Drawable so that each restore gets a fresh
         * drawable from newDrawable. It is null when the layout had no background, and restoring
         * then clears the background.
         */
        var ll_top_default: Drawable.ConstantState?
        var ll_bottom_default: Drawable.ConstantState?

        init {
            tvNameGstChanges = itemView.findViewById(R.id.tvNameGstChanges)
            tvApplicationNumberGstChanges = itemView.findViewById(R.id.tvApplicationNumberGstChanges)
            tvEmailGstChanges = itemView.findViewById(R.id.tvEmailGstChanges)
            tvContactNoGstChanges = itemView.findViewById(R.id.tvContactNoGstChanges)
            tvChangesRequirementGstChanges = itemView.findViewById(R.id.tvChangesRequirementGstChanges)
            tvStatusGstChanges = itemView.findViewById(R.id.tvStatusGstChanges)
            tvRemarkGstChanges = itemView.findViewById(R.id.tvRemarkGstChanges)
            tvAppliedDateGstChanges = itemView.findViewById(R.id.tvAppliedDateGstChanges)
            tvTotalGstChanges = itemView.findViewById(R.id.tvTotalGstChanges)
            tvWhatsAppNoGstChanges = itemView.findViewById(R.id.tvWhatsAppNoGstChanges)
            ll_top = itemView.findViewById(R.id.ll_top)
            ll_bottom = itemView.findViewById(R.id.ll_bottom)
            // This is captured in init, before any bind has replaced the background with a status
            // color.
            ll_top_default = ll_top.background?.constantState
            ll_bottom_default = ll_bottom.background?.constantState
        }
    }
}
