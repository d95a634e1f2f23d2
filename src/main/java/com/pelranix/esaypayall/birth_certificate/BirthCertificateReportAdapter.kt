package com.pelranix.esaypayall.birth_certificate

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R

class BirthCertificateReportAdapter(
    context: Context?,
    private var recievedMoneyHistoryModelList: List<BirthCertificateReportModel>,
    private val mListener : ListAdapterListener
) :
    RecyclerView.Adapter<BirthCertificateReportAdapter.ViewHolder>() {

    var mContext: Context? = null
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Called when RecyclerView needs a new [ViewHolder] of the given type to represent
     * an item.
     *
     *
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     *
     *
     * The new ViewHolder will be used to display items of the adapter using
     * [.onBindViewHolder]. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary [View.findViewById] calls.
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to
     * an adapter position.
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     * @see .getItemViewType
     * @see .onBindViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Captured here because the click listener in onBindViewHolder needs a Context to start an
        // activity, and binding always follows creation.
        mContext = parent.context
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        val listItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_birthcertificate, parent, false)
        return ViewHolder(listItem)
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the [ViewHolder.itemView] to reflect the item at the given
     * position.
     *
     *
     * Note that unlike [android.widget.ListView], RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the `position` parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use [ViewHolder.getAdapterPosition] which will
     * have the updated adapter position.
     *
     * Override [.onBindViewHolder] instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     * item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so this index stays within the
        // current list.
        val userListModel: BirthCertificateReportModel = recievedMoneyHistoryModelList[position]
        holder.tvName.text = "Name : " + userListModel.name
        holder.date.text = "Date : " + userListModel.request_date
        holder.gender.text = "Gender : " + userListModel.gender
        holder.dob.text = "Birth Date : " + userListModel.date_of_birth
        holder.status.text = "Status : " + userListModel.status


        // Each bind replaces the previous listener, so a recycled row opens the item it was last
        // bound to.
        holder.itemView.setOnClickListener(View.OnClickListener {
            // Open the full details screen for the tapped request
            val i = Intent(
                mContext,
                BirthCertAllDetails::class.java
            )
            // This works because BirthCertificateReportModel is Serializable; the receiving screen
            // reads it back under the key "model".
            i.putExtra("model",userListModel)
            mContext!!.startActivity(i)

        })
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    /**
     * Customized ViewHolder class
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * These lookups run once per row, not per bind. Each id must exist in
         * layout_list_birthcertificate, or the non-null TextView assignment throws.
         */
        var tvName: TextView = itemView.findViewById(R.id.tvAccounHolderName)
        var date: TextView = itemView.findViewById(R.id.tvDate)
        var gender: TextView = itemView.findViewById(R.id.tvGender_1)
        var dob: TextView = itemView.findViewById(R.id.tvdob_1)
        var status: TextView = itemView.findViewById(R.id.tvStatus)


    }

    /**
     * Replaces the shown list and refreshes the view
     *
     * @param list the new items to show
     */
    fun updateList(list: List<BirthCertificateReportModel>){
        // The list is swapped before notifying, so the rebinds triggered next read the new items.
        // Every row is redrawn, with no diffing.
        recievedMoneyHistoryModelList =list
        notifyDataSetChanged()
    }

    interface ListAdapterListener {
        fun onClickAtOKButton(
            mobileRechargeModal: BirthCertificateReportModel
        )
    }
}
