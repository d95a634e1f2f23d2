/*
 * Lists operators by operatorname in a RecyclerView and passes the tapped OperatorsModel to the
 * ListAdapterListener. The list reference is set only by the constructor, and nothing here
 * replaces it.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.OperatorsModel

class OperatorListAdapter(
    context: Context,
    private var operatorsModelList: List<OperatorsModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<OperatorListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_operator, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = operatorsModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val operatorsModel = operatorsModelList[position]
        holder.tvOperatorName.text = operatorsModel.operatorname
        // Rebound on every bind, so a recycled row reports the operator now at its position.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(operatorsModel)
        }
    }

    interface ListAdapterListener {
        /**
         * Declared nullable, though only non-null models are passed from here.
         */
        fun onClickAtOKButton(operatorsModel: OperatorsModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOperatorName: TextView = itemView.findViewById(R.id.tvOperatorName)
    }
}
