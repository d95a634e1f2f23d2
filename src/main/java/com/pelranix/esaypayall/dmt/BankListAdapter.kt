/*
 * Lists banks by bank_name in a RecyclerView and passes the tapped BankListModel to the
 * ListAdapterListener. The list is a read-only val set once, so a new bank list needs a new
 * adapter.
 */
package com.pelranix.esaypayall.dmt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R

class BankListAdapter(
    context: Context,
    private val bankModelList: List<BankListModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<BankListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_bank, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = bankModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bankModel = bankModelList[position]
        holder.tvBankName.text = bankModel.bank_name
        // Set on each bind, so a recycled row reports the bank it now shows.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(bankModel)
        }
    }

    interface ListAdapterListener {
        /**
         * Nullable, though this adapter passes only non-null models.
         */
        fun onClickAtOKButton(bankListModel: BankListModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
    }
}
