/*
 * Shows a list of download-license steps in a RecyclerView, one row per entry. onCreateViewHolder
 * inflates each row, and ViewHolder looks up its two text views and its separator once.
 * onBindViewHolder then only copies the entry's id and step text into those views and sets the
 * separator's visibility from the row's position.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.DownloadLicenseStepsModel

class DownloadStepAdapter(
    context: Context?, private var downloadLicenseStepsList: List<DownloadLicenseStepsModel>
) : RecyclerView.Adapter<DownloadStepAdapter.ViewHolder>() {

    private var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.dl_download_steps, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return downloadLicenseStepsList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvStepDownload: TextView = itemView.findViewById(R.id.tvStepDownload) as TextView
        var tvDownloadDiscription: TextView = itemView.findViewById(R.id.tvDownloadDiscription) as TextView
        var view: View = itemView.findViewById(R.id.view) as View
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val downLoadStep = downloadLicenseStepsList[position]

        // The label comes from dl_id, not from position, so an entry with dl_id 3 shows "Step: 3"
        // wherever it sits in the list.
        holder.tvStepDownload.text = "Step: ${downLoadStep.dl_id}"
        holder.tvDownloadDiscription.text = downLoadStep.dl_steps

        // The separator is hidden below the last step
        holder.view.visibility = if (position != downloadLicenseStepsList.size - 1) {
            View.VISIBLE
        } else {
            // With 4 entries only position 3 gets GONE. With a single entry, its one row shows no
            // separator.
            View.GONE
        }
    }

}
