/*
 * Shows the bank_name of each PayoutBankModel in a layout_list_bank row and hands the tapped row's
 * model to the listener's onClickAtOKButton. updateList swaps in a new list and redraws every row.
 */
package com.pelranix.esaypayall.payout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelranix.esaypayall.R

class PayoutBankAdapter(
    context: Context,
    private var bankModelList: List<PayoutBankModel>,
    private val mListener: ListAdapterListener
) : RecyclerView.Adapter<PayoutBankAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.layout_list_bank, parent, false)
        return ViewHolder(listItem)
    }

    override fun getItemCount() = bankModelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bankModel = bankModelList[position]
        holder.tvBankName.text = bankModel.bank_name
        // The click lambda captures the model bound at this moment, so a rebound holder reports
        // its new item.
        holder.itemView.setOnClickListener {
            mListener.onClickAtOKButton(bankModel)
        }
    }

    fun updateList(list: List<PayoutBankModel>) {
        // The given list is kept by reference, not copied, and notifyDataSetChanged redraws all
        // rows.
        bankModelList = list
        notifyDataSetChanged()
    }

    interface ListAdapterListener {
        fun onClickAtOKButton(mobileRechargeModal: PayoutBankModel?)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvBankName: TextView = itemView.findViewById(R.id.tvBankName)
    }
}
