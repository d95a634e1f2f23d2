/*
 * Lists commission claims in a RecyclerView, one row per TrackYourLeadsModel, showing id, date,
 * link name, a coloured status, remarks and a commission formatted as a percentage or a rupee
 * amount. onCreateViewHolder inflates the row layout, records the parent's context and reads
 * user_type from AppPrefs. onBindViewHolder then uses that context for the rupee string and the
 * status colours. The list is set once in init, and no member here replaces it.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.TrackYourLeadsModel
import com.pelranix.esaypayall.utils.AppPrefs

class TrackYourLeadsAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<TrackYourLeadsModel>
) :
    RecyclerView.Adapter<TrackYourLeadsAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var rechargeHistoryModalList: List<TrackYourLeadsModel>
    private var mContext: Context? = null
    var user_type: String = ""

    init {
        this.mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvId: TextView
        var tvDate: TextView
        var tvLinkName: TextView
        var tvStatus: TextView
        var tvCommission: TextView
        var tvRemarks: TextView

        init {
            // get the reference of Views
            tvId = itemView.findViewById(R.id.tvId)
            tvDate = itemView.findViewById(R.id.tvDate)
            tvLinkName = itemView.findViewById(R.id.tvLinkName)
            tvStatus = itemView.findViewById(R.id.tvStatus)
            tvCommission = itemView.findViewById(R.id.tvCommission)
            tvRemarks = itemView.findViewById(R.id.tvRemarks)
        }
    }

    // Inflating the item layout into a View object
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // The string template turns whatever getStringPref returns into a String, so a null result
        // would be stored as the text "null"; the value is read again each time a holder is
        // created.
        user_type = "${AppPrefs.getStringPref("user_type", mContext)}"

        // Inflate the custom layout
        val listItem =
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_list_track_your_leads,
                parent,
                false
            )

        // Return a new holder instance
        return ViewHolder(listItem)
    }

    // Binds each item in the list to a view
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trackYourLeadsModel = rechargeHistoryModalList[position]
        holder.tvId.text = trackYourLeadsModel.claim_commission_id
        holder.tvDate.text = trackYourLeadsModel.datetime
        holder.tvLinkName.text = trackYourLeadsModel.sclink_name
        // capitalize raises only the first character, e.g. "approved" shows as "Approved"; the
        // rest stays as stored.
        holder.tvStatus.text = "STATUS: ${trackYourLeadsModel.status.capitalize()}"
        holder.tvRemarks.text = "Remarks: ${trackYourLeadsModel.remarks}"

        // Exact, case-sensitive match: commission 5 with comm_type "percent" shows "Commission:
        // 5%", while "Percent" or any other value takes the rupee branch.
        if (trackYourLeadsModel.comm_type.equals("percent")) {
            holder.tvCommission.text = "Commission: ${trackYourLeadsModel.commission}%"
        } else {
            // mContext is non-null here because onCreateViewHolder runs before a holder is bound.
            holder.tvCommission.text =
                "Commission: ${mContext!!.resources.getString(R.string.Rupee)} ${trackYourLeadsModel.commission}"
        }

        // Unlike the commission check, these comparisons ignore case; any status other than
        // approved or rejected, including an empty one, gets amber.
        if (trackYourLeadsModel.status.equals("Approved", ignoreCase = true)) {
            holder.tvStatus.setTextColor(
                mContext!!.resources.getColor(
                    R.color.material_green_700
                )
            )
        } else if (trackYourLeadsModel.status.equals("Rejected", ignoreCase = true)) {
            holder.tvStatus.setTextColor(
                mContext!!.resources.getColor(
                    R.color.material_red_700
                )
            )
        } else {
            holder.tvStatus.setTextColor(
                mContext!!.resources.getColor(
                    R.color.amber
                )
            )
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }
}
