/*
 * Shows a list of FSSAI tracking records in a RecyclerView, one card per record, filling its text
 * fields from the model and tinting the card's top and bottom strips by status. onCreateViewHolder
 * stores the parent's context in mContext. The click handler set in onBindViewHolder later uses
 * that context to open FssaiApplicationDetails, with the record passed as a Serializable extra.
 * filterList swaps the backing list and redraws every row, so a filtered list replaces the full
 * one until another list is passed in.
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
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.fssai.FssaiApplicationDetails
import com.pelranix.esaypayall.model.TrackFssaiModel
import java.io.Serializable

class TrackFssaiAdapter(
    context: Context?,
    private var trackFssaiModelClassList:List<TrackFssaiModel>
) :
    RecyclerView.Adapter<TrackFssaiAdapter.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder call; the click handler depends on it, and a row is
     * always created before it is bound.
     */
    private var mContext: Context? = null

    private val mInflater: LayoutInflater
    /**
     * Keeps the passed list by reference. notifyDataSetChanged redraws every row because no
     * per-item difference is computed.
     */
    fun filterList(filterdNames: ArrayList<TrackFssaiModel>) {
        trackFssaiModelClassList = filterdNames
        notifyDataSetChanged()
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // Passing parent with attachToRoot false applies the xml layout params while leaving
        // RecyclerView to add the view itself.
        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_fssai_report, parent, false)
        return ViewHolder(listItem)
    }

    // total number of cells
    override fun getItemCount(): Int {
        return trackFssaiModelClassList.size
    }

    // binds the data to the TextViews in each cell
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only binds positions below getItemCount, so the index stays within the
        // current list.
        val trackFssaiModel: TrackFssaiModel = trackFssaiModelClassList.get(position)
        holder.tvStatusFssai!!.setText(trackFssaiModel.fssai_status)
        holder.tvApplicationNumberFssai!!.setText(trackFssaiModel.fssai_id)
        holder.tvCategoryFssai!!.setText(trackFssaiModel.fssai_type)
        holder.tvAppliedDateFssai!!.setText(trackFssaiModel.fssai_add_datetime)
        holder.tvNameFssai!!.setText(trackFssaiModel.fssai_applicant_name)
        holder.tvEmailFssai!!.setText(trackFssaiModel.fssai_email_id)
        holder.tvContactNoFssai!!.setText(trackFssaiModel.fssai_mobile)
        holder.tvRemarkFssai!!.setText(trackFssaiModel.fssai_remark)
        // For example, an amount of 500 is shown as "Amount Paid : 500".
        holder.tvTotalFssai!!.setText("Amount Paid : " + trackFssaiModel.fssai_amount)
        // The lambda captures this position's record, and each bind replaces the listener, so a
        // recycled card opens the record it now shows.
        holder.cv_FssaiDetails!!.setOnClickListener { view ->
            val intent = Intent(mContext, FssaiApplicationDetails::class.java)
            // The cast needs TrackFssaiModel to implement Serializable; otherwise a tap throws
            // ClassCastException.
            intent.putExtra("trackFssaiModel", trackFssaiModel as Serializable)
            mContext!!.startActivity(intent)
        }

        val status=trackFssaiModel.fssai_status

        // Exact, case-sensitive match: "Rejected" gives "#C0392B", while "rejected" or any
        // unlisted status falls to "#003566".
        val color: String = when (status) {
            "Received" -> {
                "#555555"
            }
            "Under Approval" -> {
                "#1e96fc"
            }
            "Generate Successfully" -> {
                "#229954"
            }
            "Rejected" -> {
                "#C0392B"
            }
            "Waiting For OTP Verification" -> {
                "#415a77"
            }
            "In Processes" -> {
                "#2980B9"

            }
            else -> {
                "#003566"
            }
        }

        // With an empty status the else color is set too, so a recycled row never keeps the
        // color its views last had.
        // Parse the color string and assign it to the layout's background
        holder.ll_top!!.setBackgroundColor(Color.parseColor(color))
        // Both strips get the same color, so the top and bottom of a card always match.
        holder.ll_bottom!!.setBackgroundColor(Color.parseColor(color))

    }


    /**
     * Each channel is drawn from 50..150 inclusive, so the opaque result never gets near white.
     * For example, 60, 120 and 90 give Color.rgb(60, 120, 90).
     */
    private fun generateDarkerColor(): Int {
        val red = (50..150).random()
        val green = (50..150).random()
        val blue = (50..150).random()
        return Color.rgb(red, green, blue)
    }



    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, not on every bind. If an id were absent from the
         * layout, assigning the null result to these non-null properties would throw when the
         * holder is created.
         */
        var tvNameFssai: TextView = itemView.findViewById<TextView>(R.id.tvNameFssai)
        var tvApplicationNumberFssai: TextView = itemView.findViewById<TextView>(R.id.tvApplicationNumberFssai)
        var tvEmailFssai: TextView = itemView.findViewById<TextView>(R.id.tvEmailFssai)
        var tvContactNoFssai: TextView = itemView.findViewById<TextView>(R.id.tvContactNoFssai)
        var tvCategoryFssai: TextView = itemView.findViewById<TextView>(R.id.tvCategoryFssai)
        var tvStatusFssai: TextView = itemView.findViewById<TextView>(R.id.tvStatusFssai)
        var tvRemarkFssai: TextView = itemView.findViewById<TextView>(R.id.tvRemarkFssai)
        var tvTotalFssai: TextView = itemView.findViewById<TextView>(R.id.tvTotalFssai)
        var tvAppliedDateFssai: TextView = itemView.findViewById<TextView>(R.id.tvAppliedDateFssai)
        var cv_FssaiDetails: CardView = itemView.findViewById<CardView>(R.id.cv_FssaiDetails)
        var ll_top: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_top)
        var ll_bottom: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.ll_bottom)

    }

    init {
        // Built from the constructor's context, not from mContext, which comes from the parent
        // view.
        mInflater = LayoutInflater.from(context)
    }
}
