/*
 * Shows StringModel entries by their ListName in a RecyclerView and returns the tapped entry
 * through ListAdapterListener. The list is set once, at construction.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.StringModel

class StringBottomAdapter(
    context: Context,
    private var stringModelList: List<StringModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<StringBottomAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_string, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = stringModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val stringModel = stringModelList[position]
        holder.tvListName.text = stringModel.ListName
        // Rebound on every bind, so recycled rows report the entry they now show.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(stringModel)
        }
    }

    interface ListAdapterListener {
        /**
         * Unlike the other list adapters' listeners, this one takes a non-null model.
         */
        fun onClickAtOKButton(mobileRechargeModal: StringModel)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvListName: TextView = itemView.findViewById(R.id.tvListName)
    }
}
