/*
 * Lists payout bank accounts in a RecyclerView, binding each PayoutAccountModel's name, account
 * number, IFSC and bank name into one row. Verified accounts show a success icon and a pay button
 * that opens PayoutActivity with the whole model. Unverified accounts hide both, and tapping the
 * row opens PayoutAddDocumentsActivity with the beneficiary id. The context used to launch these
 * activities is captured in onCreateViewHolder, so clicks rely on a holder having been created
 * first. filterList swaps the backing list and redraws every row.
 */
package com.pelranix.esaypayall.payout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.utils.AppPrefs

class PayoutAccountAdapter(context: Context?, rechargeHistoryModalList: ArrayList<PayoutAccountModel>) : RecyclerView.Adapter<PayoutAccountAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var rechargeHistoryModalList: List<PayoutAccountModel>
    var user_type: String
    private var mContext: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // user_type is read again from preferences each time a holder is created, replacing the
        // empty value set in init.
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.layout_payout_account_list, parent, false)
        return ViewHolder(listItem, mContext!!)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal = rechargeHistoryModalList[position]
        holder.tvAccountHolderName.text = "Name : " + rechargeHistoryModal.name.toUpperCase()
        holder.tvBankAccountNo.text = "Account No : " + rechargeHistoryModal.account
        holder.tvBankIfsc.text = "IFSC : " + rechargeHistoryModal.ifsc
        holder.tvBankName.text = "Bank Name : " + rechargeHistoryModal.bankname
        // Only the exact string "1" counts as verified; any other value, including "0" or an empty
        // string, takes the unverified branch.
        if (rechargeHistoryModal.verified == "1") {
            holder.ivSuccess.visibility = View.VISIBLE
            holder.btnPay.visibility = View.VISIBLE
            // Clearing the row listener matters because holders are recycled; without it, a row
            // last bound to an unverified account would still open the documents screen.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.ivSuccess.visibility = View.GONE
            holder.btnPay.visibility = View.GONE
            holder.itemView.setOnClickListener { view: View? ->
                val bundle = Bundle()
                bundle.putString("bene_id", rechargeHistoryModal.beneid)
                val intent = Intent(mContext, PayoutAddDocumentsActivity::class.java)
                intent.putExtras(bundle)
                mContext!!.startActivity(intent)
            }
        }
        // This listener is set on every bind, but the button can only be tapped while it is
        // visible, which is only for verified accounts.
        holder.btnPay.setOnClickListener { view: View? ->
            val bundle = Bundle()
            // Putting the model in the bundle as a Serializable extra works because
            // PayoutAccountModel implements Serializable.
            bundle.putSerializable("payoutAccountModel", rechargeHistoryModal)
            val intent = Intent(mContext, PayoutActivity::class.java)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    class ViewHolder(itemView: View, var context: Context) : RecyclerView.ViewHolder(itemView) {
        var tvAccountHolderName: TextView
        var tvBankName: TextView
        var tvBankAccountNo: TextView
        var tvBankIfsc: TextView
        var ivSuccess: ImageView
        var btnPay: TextView

        init {
            tvAccountHolderName = itemView.findViewById(R.id.tvAccounHolderName)
            tvBankName = itemView.findViewById(R.id.tvBankName)
            tvBankAccountNo = itemView.findViewById(R.id.tvBankAccountNo)
            tvBankIfsc = itemView.findViewById(R.id.tvBankIfsc)
            ivSuccess = itemView.findViewById(R.id.ivSuccess)
            btnPay = itemView.findViewById(R.id.btnPay)
        }
    }

    companion object {
        const val imgUrl = " http://pay.example/assets/operator_img/"
    }

    init {
        this.rechargeHistoryModalList = rechargeHistoryModalList
        mInflater = LayoutInflater.from(context)
        user_type = ""
    }

    fun filterList(filterdNames: ArrayList<PayoutAccountModel>) {
        // The list reference is replaced, not copied, and notifyDataSetChanged rebinds all rows,
        // because no finer change events are sent.
        rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }
}
