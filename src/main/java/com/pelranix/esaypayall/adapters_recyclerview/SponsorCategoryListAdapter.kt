/*
 * Shows sponsor categories as a plain list of names. The tapped category is handed to the caller
 * through ListAdapterListener instead of the adapter starting anything itself. The listener is
 * fixed at construction, so one receiver handles the taps of every row.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.SponsorCategoryModel

class SponsorCategoryListAdapter(context : Context?, private var recievedMoneyHistoryModelList: List<SponsorCategoryModel>, private val mListener: ListAdapterListener) :
    RecyclerView.Adapter<SponsorCategoryListAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    var mContext: Context? = null

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        mContext = parent.context
        val listItem: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_sponsors, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val sponsorCategoryModel: SponsorCategoryModel =
            recievedMoneyHistoryModelList[position]
        holder.tvName.text = sponsorCategoryModel.sc_name

        // The listener is replaced on each bind and captures the model for this position. A
        // recycled row therefore reports the item it currently shows.
        holder.itemView.setOnClickListener(View.OnClickListener {
            mListener.onClickAtOKButton(sponsorCategoryModel)
        })

    }

    override fun getItemCount(): Int {
        return recievedMoneyHistoryModelList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView

        init {
            tvName = itemView.findViewById(R.id.tvName)
        }
    }

    /**
     * Implemented by the list's owner. onClickAtOKButton receives the category of the row that was
     * tapped.
     */
    interface ListAdapterListener {
        fun onClickAtOKButton(sponsorCategoryModel: SponsorCategoryModel)
    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
    }
}
