/*
 * Shows circles by state_name in a clickable RecyclerView and hands the tapped CircleModel to the
 * ListAdapterListener given at construction. updateList swaps in a new list and redraws every row,
 * so the adapter always shows whichever list was passed last.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.CircleModel

class CircleAdapter(
    context: Context,
    private var circleModelList: List<CircleModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<CircleAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_circle, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = circleModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val circleModel = circleModelList[position]
        holder.tvCircleName.text = circleModel.state_name
        // The listener is set again on each bind, so a recycled row reports the model it now
        // shows, not the one it was created for.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(circleModel)
        }
    }

    /**
     * The list is replaced by reference, not copied, and notifyDataSetChanged redraws all rows
     * without item animations.
     */
    fun updateList(list: List<CircleModel>) {
        circleModelList = list
        notifyDataSetChanged()
    }

    interface ListAdapterListener {
        /**
         * The parameter is nullable, though this adapter only ever passes a non-null model.
         */
        fun onClickAtOKButton(circleModel: CircleModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCircleName: TextView = itemView.findViewById(R.id.tvCircleName)
    }
}
