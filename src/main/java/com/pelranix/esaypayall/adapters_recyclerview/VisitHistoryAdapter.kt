/*
 * Binds a list of visit history records to RecyclerView rows, filling text fields with
 * colon-prefixed values and loading each record's image with Glide or a fallback logo. Tapping a
 * row's image opens a dialog showing that image. Tapping the edit icon starts UpdateVisit with the
 * record's fields as intent extras. Row binding, the dialog and navigation all share one inflater
 * and the nullable context, and image loading asserts that context is non-null.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activity_visits.UpdateVisit
import com.pelranix.esaypayall.model.VisitHistoryDataModel

class VisitHistoryAdapter(
    private val context: Context?,
    private var visitHistoryDataModel: List<VisitHistoryDataModel>
) : RecyclerView.Adapter<VisitHistoryAdapter.ViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = mInflater.inflate(R.layout.item_view_visit_history, parent, false)
        return ViewHolder(listItem)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Position indexes the list directly; RecyclerView keeps it below getItemCount, which
        // reports the same list's size.
        val visitHistoryItem = visitHistoryDataModel[position]

        holder.tvTitle.text = visitHistoryItem.title
        holder.tvContact.text = ": " + visitHistoryItem.mobile_number
        holder.tvAddress.text = ": " + visitHistoryItem.address
        holder.tvRemark.text = ": " + visitHistoryItem.remark
        holder.tvDiscription.text = ": " + visitHistoryItem.description
        val dateOnly = extractDate(visitHistoryItem.visit_datetime)
        holder.tvDateTime.text = ": $dateOnly"

        // Load image
        if (visitHistoryItem.image.isNotEmpty()) {
            // Each bind sets either the loaded image or the logo, so a recycled row never keeps
            // the previous record's picture.
            Glide.with(context!!).load(visitHistoryItem.image).into(holder.ivLogo)
        } else {
            holder.ivLogo.setImageResource(R.drawable.icon_logo)
        }

        // Show image in dialog on click
        holder.ivLogo.setOnClickListener {
            // The listener captures this bound item, so the dialog shows this row's image rather
            // than that of a later binding.
            showImageDialog(visitHistoryItem.image)
        }

        // Update visit details on button click
        holder.updateDetails.setOnClickListener {
            // UpdateVisit must read these same keys, including the "discription" spelling, to get
            // the values back.
            val intent = Intent(context, UpdateVisit::class.java).apply {
                putExtra("title", visitHistoryItem.title)
                putExtra("contact", visitHistoryItem.mobile_number)
                putExtra("address", visitHistoryItem.address)
                putExtra("remark", visitHistoryItem.remark)
                putExtra("discription", visitHistoryItem.description)
                putExtra("image", visitHistoryItem.image)
                putExtra("visitID", visitHistoryItem.visit_id)
            }
            context?.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = visitHistoryDataModel.size

    /**
     * Keeps the text before the first space, so "D T" yields "D"; a value without a space is
     * returned whole.
     */
    private fun extractDate(dateTime: String): String {
        return dateTime.split(" ")[0]
    }

    private fun showImageDialog(imageUrl: String) {
        // Inflated with no parent because the AlertDialog supplies the container once the view is
        // set.
        val dialogView: View = mInflater.inflate(R.layout.visit_history_img, null)
        val imageView: ImageView = dialogView.findViewById(R.id.ivDialogImage)
        val closeBtn: ImageView = dialogView.findViewById(R.id.closeBtn)
        Glide.with(context!!).load(imageUrl).into(imageView)

        val alertDialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()

        // Dismisses the dialog this view was placed in, which exists by now because create() ran
        // first.
        closeBtn.setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * Looks up each child view once per inflated row so that binding reuses the references instead
     * of searching the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvContact: TextView = itemView.findViewById(R.id.tvContact)
        var tvAddress: TextView = itemView.findViewById(R.id.tvAddress)
        var tvRemark: TextView = itemView.findViewById(R.id.tvRemark)
        var tvDiscription: TextView = itemView.findViewById(R.id.tvDiscription)
        var tvDateTime: TextView = itemView.findViewById(R.id.tvDateTime)
        var ivLogo: ImageView = itemView.findViewById(R.id.ivVisitImage)
        var updateDetails: ImageView = itemView.findViewById(R.id.updateDetails)
    }
}
