/*
 * Shows ITR history records as list rows, each bound from one ItrHistoryModelclass entry. The list
 * passed in at construction, or later through filterList, is the one that getItemCount and
 * onBindViewHolder index into, so a filtered list stays on screen until filterList is called
 * again. Binding fills the text fields and colours the row's top and bottom sections by status. It
 * also sets a click handler that opens ItrHistoryDetailsActivity with the record, using the
 * context captured when rows are created.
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
import com.pelranix.esaypayall.gstfilling.ItrHistoryDetailsActivity
import com.pelranix.esaypayall.model.ItrHistoryModelclass
import java.io.Serializable

class ItrHistoryAdapter(context: Context?, itrHistoryList: List<ItrHistoryModelclass>
) : RecyclerView.Adapter<ItrHistoryAdapter.ViewHolder>() {
    /**
     * Set from the parent view in onCreateViewHolder. A holder is created before it is bound, so
     * this is non-null by the time a row can be clicked.
     */
    private var mContext: Context? = null
    private val mInflater: LayoutInflater
    private var itrHistoryList: List<ItrHistoryModelclass> = itrHistoryList

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Keeps the passed list itself, not a copy, and redraws every row. Later changes to that list
     * show only after another notify call.
     */
    fun filterList(filterdNames: ArrayList<ItrHistoryModelclass>) {
        this.itrHistoryList = filterdNames
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        mContext = context
        val inflater = LayoutInflater.from(context)

        // Inflate the custom layout
        val listItem = inflater.inflate(R.layout.layoutlist_itrhistory, parent, false)

        // Return a new holder instance
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Get the data model based on position
        val itrHistoryModel = itrHistoryList[position]
        holder.tvAppliedDateItr.text = itrHistoryModel.itr_datetime
        holder.tvStatusItr.text = itrHistoryModel.status
        holder.tvNameItr.text = itrHistoryModel.applied_name
        holder.tvApplicationNumberItr.text = itrHistoryModel.itr_id
        holder.tvEmailItr.text = itrHistoryModel.applied_email_add
        holder.tvContactNoItr.text = itrHistoryModel.applied_mob_no
        holder.tvCategoryItr.text = itrHistoryModel.itr_category_name
        holder.tvRemarkItr.text = itrHistoryModel.remark
        holder.tvTotalItr.text = "Amount Paid : ${itrHistoryModel.amount}"

        holder.itemView.setOnClickListener(View.OnClickListener {
            val intent = Intent(mContext, ItrHistoryDetailsActivity::class.java)
            // The model must implement Serializable or this cast throws ClassCastException on
            // click. The receiving screen has to read the record under this same key.
            intent.putExtra("itrHistoryModel", itrHistoryModel as Serializable)
            mContext!!.startActivity(intent)
        })
        val status: String = itrHistoryModel.status
        // Maps the four known statuses to fixed colours. Any other non-empty text, such as
        // "Cancelled", falls to the else colour, so a row with status text is always painted.
        val color: String = when (status) {
            "Approved" -> "#229954"
            "Rejected" -> "#C0392B"
            "Processing" -> "#2980B9"
            "Pending" -> "#555555"
            else -> "#003566"
        }
        // An empty status restores the backgrounds the row was inflated with.
        if (status.isNotEmpty()) {
            holder.ll_top.setBackgroundColor(Color.parseColor(color))
            holder.ll_bottom.setBackgroundColor(Color.parseColor(color))
        } else {
            // newDrawable builds a fresh drawable from the saved state, so rows do not share one
            // instance. This undoes a colour left on a recycled row by an earlier bind.
            holder.ll_top.background = holder.llTopDefault?.newDrawable()
            holder.ll_bottom.background = holder.llBottomDefault?.newDrawable()
        }
    }


    override fun getItemCount(): Int {
        return itrHistoryList.size
    }

    private fun generateDarkerColor(): Int {
        val red = (50..150).random()
        val green = (50..150).random()
        val blue = (50..150).random()
        return Color.rgb(red, green, blue)
    }

    // The ViewHolder class holds references to the UI components within each item view.
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvNameItr: TextView = itemView.findViewById(R.id.tvNameItr)
        var tvApplicationNumberItr: TextView = itemView.findViewById(R.id.tvApplicationNumberItr)
        var tvEmailItr: TextView = itemView.findViewById(R.id.tvEmailItr)
        var tvContactNoItr: TextView = itemView.findViewById(R.id.tvContactNoItr)
        var tvCategoryItr: TextView = itemView.findViewById(R.id.tvCategoryItr)
        var tvStatusItr: TextView = itemView.findViewById(R.id.tvStatusItr)
        var tvRemarkItr: TextView = itemView.findViewById(R.id.tvRemarkItr)
        var tvAppliedDateItr: TextView = itemView.findViewById(R.id.tvAppliedDateItr)
        var tvTotalItr: TextView = itemView.findViewById(R.id.tvTotalItr)

        var ll_top: LinearLayout = itemView.findViewById(R.id.ll_top)
        var ll_bottom: RelativeLayout = itemView.findViewById(R.id.ll_bottom)
        /**
         * Captured once when the holder is built, before any bind recolours the view, so it holds
         * the layout's own background. It is null if the layout defines none, and the reset branch
         * then clears the background.
         */
        val llTopDefault = ll_top.background?.constantState
        val llBottomDefault = ll_bottom.background?.constantState

    }


}
