/*
 * Shows passport applications in a RecyclerView, one card per PassportReportModel, with each
 * card's header and footer tinted by the application's status. onCreateViewHolder inflates the
 * item layout and records the parent's context. onBindViewHolder copies the model's fields into
 * the holder's text views and wires a click that opens TrackApplicationDetails with the model
 * attached. filterList swaps the backing list and redraws every row. The holder keeps the layout's
 * original backgrounds, so a bind with an empty status can undo a colour left by an earlier bind
 * of the recycled view.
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
import com.pelranix.esaypayall.model.PassportReportModel
import com.pelranix.esaypayall.passport.TrackApplicationDetails

class TrackPassportApplicationAdapter(
    context: Context?, private var trackPassportModelClassList:
    MutableList<PassportReportModel>
) :
    RecyclerView.Adapter<TrackPassportApplicationAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater

    init {
        this.mInflater = LayoutInflater.from(context)
    }

    /**
     * Looks up each view once when the holder is built, so later binds only set values on the
     * stored references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvNamePP: TextView
        var tvApplicationNumberPP: TextView
        var tvEmailPP: TextView
        var tvCategoryPP: TextView
        var tvContactNoPP: TextView
        var tvStatusPP: TextView
        var tvRemarkPP: TextView
        var tvTotalPP: TextView
        var tvAppliedDatePP: TextView
        var ll_top: LinearLayout
        var ll_bottom: RelativeLayout
        var cv_ppDetails: CardView

        /**
         * Declared above topBackground and bottomBackground, so it runs before their initializers;
         * they read ll_top and ll_bottom, which would not yet be assigned if those declarations
         * were moved above this block.
         */
        init {
            // get the reference of Views
            tvNamePP = itemView.findViewById(R.id.tvNamePP)
            tvApplicationNumberPP = itemView.findViewById(R.id.tvApplicationNumberPP)
            tvEmailPP = itemView.findViewById(R.id.tvEmailPP)
            tvCategoryPP = itemView.findViewById(R.id.tvCategoryPP)
            tvContactNoPP = itemView.findViewById(R.id.tvContactNoPP)
            tvStatusPP = itemView.findViewById(R.id.tvStatusPP)
            tvRemarkPP = itemView.findViewById(R.id.tvRemarkPP)
            tvTotalPP = itemView.findViewById(R.id.tvTotalPP)
            tvAppliedDatePP = itemView.findViewById(R.id.tvAppliedDatePP)
            cv_ppDetails = itemView.findViewById(R.id.cv_ppDetails)
            ll_top = itemView.findViewById(R.id.ll_top)
            ll_bottom = itemView.findViewById(R.id.ll_bottom)
        }

        // Backgrounds as inflated from the layout, before any status colour is applied
        val topBackground = ll_top.background?.constantState
        val bottomBackground = ll_bottom.background?.constantState
    }

    private var mContext: Context? = null
    /**
     * Makes the given list itself the adapter's list, with no copy, and redraws all rows; an empty
     * list leaves zero rows.
     */
    fun filterList(filterdNames: ArrayList<PassportReportModel>) {
        this.trackPassportModelClassList = filterdNames
        notifyDataSetChanged()
    }

    // Inflating the item layout into a View object
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context

        // Inflate the custom layout
        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_passport_report, parent, false)

        // Return a new holder instance
        return ViewHolder(listItem)
    }

    // Number of Views
    override fun getItemCount(): Int {
        return trackPassportModelClassList.size
    }

    // Binds each item in the list to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trackPPModel: PassportReportModel = trackPassportModelClassList[position]
        // Only the shown text is upper-cased; the colour choice below matches the raw status with
        // exact case.
        holder.tvStatusPP.text = trackPPModel.passport_status.toUpperCase()
        holder.tvApplicationNumberPP.text = trackPPModel.passport_id
        holder.tvCategoryPP.text = trackPPModel.passport_category
        holder.tvAppliedDatePP.text = trackPPModel.passport_add_datetime
        holder.tvNamePP.text = trackPPModel.passport_applicant
        holder.tvEmailPP.text = trackPPModel.applicant_email
        holder.tvContactNoPP.text = trackPPModel.applicant_phone
        holder.tvRemarkPP.text = trackPPModel.remark
        holder.tvTotalPP.text = "Amount Paid ${trackPPModel.pass_amount}"

        holder.cv_ppDetails.setOnClickListener {
            // Navigate to the application details page on click
            var i = Intent(mContext, TrackApplicationDetails::class.java)
            i.putExtra("trackPPModel", trackPPModel)
            // mContext is set in onCreateViewHolder, which runs before any holder is bound, so it
            // is filled in by the time a card can be clicked.
            mContext!!.startActivity(i)
        }
        val status = trackPPModel.passport_status
        // Exact, case-sensitive match: "Approved" gives #229954, while "approved" or any unknown
        // non-empty status falls to #003566.
        val color = when (status) {
            "Pending" -> "#555555"
            "Processing" -> "#2980B9"
            "Approved" -> "#229954"
            "Rejected" -> "#C0392B"
            else -> "#003566"
        }
        // An empty status restores the backgrounds the layout was inflated with.
        if (status.isNotEmpty()) {
            holder.ll_top.setBackgroundColor(Color.parseColor(color))
            holder.ll_bottom.setBackgroundColor(Color.parseColor(color))
        } else {
            // newDrawable builds a fresh drawable from the saved state on each bind; if the layout
            // had no background, the saved state is null and the background is cleared.
            holder.ll_top.background = holder.topBackground?.newDrawable()
            holder.ll_bottom.background = holder.bottomBackground?.newDrawable()
        }
    }

    /**
     * Picks each channel at random from 50 to 150 inclusive, so the colour lands in the
     * mid-to-dark range, e.g. (50, 150, 90).
     */
    private fun generateDarkerColor(): Int {
        val red = (50..150).random()
        val green = (50..150).random()
        val blue = (50..150).random()

        return Color.rgb(red, green, blue)
    }
}
