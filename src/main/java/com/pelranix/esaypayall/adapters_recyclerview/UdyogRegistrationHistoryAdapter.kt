/*
 * Shows a list of Udyog registration history records as cards in a RecyclerView. Each card is
 * filled with one record's status, dates, applicant contacts, remark and amount, and both of its
 * bars are tinted by the status text. Tapping a card opens UarApplicationDetailsActivity with the
 * whole record attached to the Intent. filterList swaps in a new list and redraws every row. The
 * click handler uses the context captured in onCreateViewHolder, which RecyclerView always calls
 * before binding.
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
import com.pelranix.esaypayall.model.UdyogRegistrationHistoryModel
import com.pelranix.esaypayall.udyog_registration.UarApplicationDetailsActivity
import java.io.Serializable

class UdyogRegistrationHistoryAdapter(
    context: Context?,
    private var udyogRegistrationHistoryList: List<UdyogRegistrationHistoryModel>
) : RecyclerView.Adapter<UdyogRegistrationHistoryAdapter.ViewHolder>() {

    /**
     * Set from the parent's context each time a row view is created; the click handler reads it,
     * so it is non-null by the time a card can be tapped.
     */
    private var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Replaces the list reference instead of editing it, then notifyDataSetChanged rebinds every
     * visible row, so positions always index the new list.
     */
    fun filterList(filterdNames: ArrayList<UdyogRegistrationHistoryModel>) {
        udyogRegistrationHistoryList = filterdNames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val listItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_uar_history, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return udyogRegistrationHistoryList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val selectedItem = udyogRegistrationHistoryList[position]
        holder.tvStatusUar.text = selectedItem.reg_status
        holder.tvAppliedDateUar.text = selectedItem.reg_add_datetime
        holder.tvApplicationNumberUar.text = selectedItem.reg_id
        holder.tvNameUar.text = selectedItem.applicant_aadhar_name
        holder.tvEmailUar.text = selectedItem.applicant_email
        holder.tvContactNoUar.text = selectedItem.applicant_mobile_no

        // A null or empty remark clears the text, so a recycled row does not keep the previous
        // record's remark.
        if (!selectedItem.reg_remark.isNullOrEmpty())
            holder.tvRemarkUar.text = selectedItem.reg_remark
        else
            holder.tvRemarkUar.text = ""

        holder.tvTotalAmountUar.text = "Amount Paid: " + selectedItem.registration_amt


        holder.cv_UarDetails.setOnClickListener {
            val intent = Intent(mContext, UarApplicationDetailsActivity::class.java)
            // The record travels under the key "selectedItem". The cast throws ClassCastException
            // at tap time if the model does not implement Serializable.
            intent.putExtra("selectedItem", selectedItem as Serializable)
            mContext!!.startActivity(intent)
        }
        val status = selectedItem.reg_status
        // Any status not matched below keeps this default. For example, "Rejected" gives #C0392B,
        // while an unlisted status such as "Pending" stays #003566.
        var color ="#003566"
        when (status) {
            "In Processes" -> color = "#2980B9"
            "Rejected" -> color = "#C0392B"
            "Received" -> color =  "#555555"
            "Under Approval" ->  color = "#1e96fc"
            "Waiting For OTP Verification" -> color = "#415a77"
            "Generate Successfully" -> color = "#229954"
        }
        // An empty status skips tinting, so the bars keep whatever background they last had.
        if (status.length > 0) {
            holder.ll_top.setBackgroundColor(Color.parseColor(color))
            holder.ll_bottom.setBackgroundColor(Color.parseColor(color))
        }
    }

    private fun generateDarkerColor(): Int {
        // Generate a random color with lower RGB values for a darker shade
        val red = (50..150).random()
        val green = (50..150).random()
        val blue = (50..150).random()
        return Color.rgb(red, green, blue)
    }

    /**
     * Holds view references looked up once per inflated row. Every id must exist in
     * layout_item_uar_history, or the non-null property initialisers throw when the row is
     * created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStatusUar: TextView = itemView.findViewById(R.id.tvStatusUar)
        var tvAppliedDateUar: TextView = itemView.findViewById(R.id.tvAppliedDateUar)
        var tvApplicationNumberUar: TextView = itemView.findViewById(R.id.tvApplicationNumberUar)
        var tvNameUar: TextView = itemView.findViewById(R.id.tvNameUar)
        var tvAadhaarNoUar: TextView = itemView.findViewById(R.id.tvAadhaarNoUar)
        var tvfirmShopNameUar: TextView = itemView.findViewById(R.id.tvfirmShopNameUar)
        var tvApplicantPanNoUar: TextView = itemView.findViewById(R.id.tvApplicantPanNoUar)
        var tvGstNoUar: TextView = itemView.findViewById(R.id.tvGstNoUar)
        var tvEmailUar: TextView = itemView.findViewById(R.id.tvEmailUar)
        var tvContactNoUar: TextView = itemView.findViewById(R.id.tvContactNoUar)
        var tvRemarkUar: TextView = itemView.findViewById(R.id.tvRemarkUar)
        var tvTotalAmountUar: TextView = itemView.findViewById(R.id.tvTotalAmountUar)
        var cv_UarDetails: CardView = itemView.findViewById(R.id.cv_UarDetails)
        var ll_top: LinearLayout = itemView.findViewById(R.id.ll_top)
        var ll_bottom: RelativeLayout = itemView.findViewById(R.id.ll_bottom)
    }
}
