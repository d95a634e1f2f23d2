/*
 * Lists tracked driving-licence applications in a RecyclerView, filling each row from a
 * TrackDlModelClass and tinting the row header by its status. onBindViewHolder uses
 * Learning_license_status to choose between two sub-panels. Only rows marked as a new application
 * are clickable: a tap opens TrackDlApplicationDetails with the model attached and finishes the
 * host if it is an Activity. filterList swaps in another list and redraws every row, which lets a
 * caller show a filtered subset. The context passed to the constructor is used both to inflate
 * rows and to start the details screen.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.drivinglicense.TrackDlApplicationDetails
import com.pelranix.esaypayall.model.TrackDlModelClass
import java.util.Locale

class TrackApplicationAdapter(context: Context?, private var trackDlModelClassList: List<TrackDlModelClass>)
    : RecyclerView.Adapter<TrackApplicationAdapter.ViewHolder>()
{
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The click handler dereferences this with !!, so clickable rows need a non-null constructor
     * context.
     */
    private var mContext: Context?=context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the constructor context's inflater rather than the parent's context.
        val listItem= mInflater.inflate(R.layout.track_dl_item, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trackdlModel=trackDlModelClassList[position]
        holder.tvNamedl.text=trackdlModel.customer_name
        holder.tvApplicationNumber.text=trackdlModel.license_id
        holder.tvApplicationNumber_LL.text=trackdlModel.license_id
        holder.tvEmailDl.text=trackdlModel.email_id
        holder.tvContactNoDl.text=trackdlModel.mobile_no
        // Upper-cased only for display; the color match below reads the raw status.
        holder.tvStatus.text=trackdlModel.status.uppercase(Locale.getDefault())
        holder.tvRemarkdl.text=trackdlModel.remark
        holder.tvDob.text=trackdlModel.birthdate
        holder.tvAppliedDate.text=trackdlModel.license_apply_datetime
        val newApplication= "New Application"
        val alreadyExist= "Already Exist"
        val llStatus=trackdlModel.Learning_license_status
        // A recycled holder may still carry the click listener of a new-application row, so it is
        // cleared first; otherwise other rows would open the details screen.
        holder.itemView.setOnClickListener(null)
        // Both matches ignore case, so "new application" takes the first branch.
        when {
            llStatus.equals(newApplication, true) -> {
                holder.tvApplication.text="New Application"
                holder.ll_newApplication.visibility=View.VISIBLE
                holder.ll_alreadyExit.visibility=View.GONE
                holder.itemView.setOnClickListener {
                    val onClickIntent=Intent(mContext, TrackDlApplicationDetails::class.java)
                    // putExtra with a custom model compiles only if TrackDlModelClass is
                    // Serializable or Parcelable.
                    onClickIntent.putExtra("trackdlModel",trackdlModel)
                    // The hosting Activity finishes after the launch, so pressing back from the
                    // details screen does not return to this list.
                    mContext!!.startActivity(onClickIntent)
                    (mContext as? Activity)?.finish()
                }
            }
            llStatus.equals(alreadyExist, true) -> {
                holder.tvApplication.text="Already Holds LL"
                holder.ll_newApplication.visibility=View.GONE
                holder.ll_alreadyExit.visibility=View.VISIBLE
                // The learner licence number and the mobile number in the LL panel are filled only
                // in this branch.
                holder.tvLicenseNumber_LL.text=trackdlModel.learner_license_number
                holder.tvContactNoDl_LL.text=trackdlModel.mobile_no
            }
        }


        val status = trackdlModel.status
        // Unlike the checks above, this match is exact and case-sensitive. For example, "rejected"
        // in lowercase falls to else and gets #003566 instead of #C0392B.
        val color = when (status) {
            "Received" -> {
                "#555555"
            }
            "In Processes" -> {
                "#2980B9"
            }
            "Under Approval" -> {
                "#1e96fc"
            }
            "Rejected" -> {
                "#C0392B"
            }
            "Generate Successfully" -> {
                "#229954"
            }
            "Waiting For OTP Verification" -> {
                "#415a77"
            }
            else -> {
                "#003566"
            }
        }
        // Every branch yields a #RRGGBB string, which is a form parseColor accepts.
        holder.ll_top.setBackgroundColor(Color.parseColor(color))


    }

    /**
     * Keeps a reference to the given list without copying it, then rebinds every visible row.
     */
    fun filterList(filteredNames: ArrayList<TrackDlModelClass>) {
        trackDlModelClassList = filteredNames
        notifyDataSetChanged()
    }

    override fun getItemCount()= trackDlModelClassList.size

    /**
     * Looks up the row's views once when the row is inflated; binding then only sets their
     * contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //TextViews
        var tvNamedl: TextView = itemView.findViewById(R.id.tvNamedl)
        var tvApplicationNumber: TextView = itemView.findViewById(R.id.tvApplicationNumber)
        var tvEmailDl: TextView = itemView.findViewById(R.id.tvEmailDl)
        var tvContactNoDl: TextView = itemView.findViewById(R.id.tvContactNoDl)
        var tvDob: TextView = itemView.findViewById(R.id.tvDob)
        var tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        var tvRemarkdl: TextView = itemView.findViewById(R.id.tvRemarkdl)
        var tvAppliedDate: TextView = itemView.findViewById(R.id.tvAppliedDate)
        var tvApplication: TextView = itemView.findViewById(R.id.tvApplication)
        var ll_top: LinearLayout = itemView.findViewById(R.id.ll_top)
        var ll_newApplication: LinearLayout = itemView.findViewById(R.id.ll_newApplication)
        var ll_alreadyExit: LinearLayout = itemView.findViewById(R.id.ll_alreadyExit)
        var tvApplicationNumber_LL: TextView = itemView.findViewById(R.id.tvApplicationNumber_LL)
        var tvLicenseNumber_LL: TextView = itemView.findViewById(R.id.tvLicenseNumber_LL)
        var tvContactNoDl_LL: TextView = itemView.findViewById(R.id.tvContactNoDl_LL)
    }
}
