/*
 * Lists saved bank recipients, each row with a send-money and a delete button. onBindViewHolder
 * fills each row from the model at that position. Send-money puts the whole model into a Bundle
 * and starts DmtTransferFundsActivity. Delete hands the stored sender mobile and the row's bene_id
 * to the row's ViewHolder, which calls the delete API and receives the reply itself. On success it
 * asks DmtBeneficiaryActivity to fetch the list again, and filterList swaps the backing list and
 * redraws every row.
 */
package com.pelranix.esaypayall.dmt.dmt_paysprint

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.dmt.DmtBeneficiaryActivity
import com.pelranix.esaypayall.dmt.DmtTransferFundsActivity
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import org.json.JSONObject

class RecipientsPaysprintAdapter(
    context: Context?,
    rechargeHistoryModalList: ArrayList<RecipientsPaysprintModel>
) : RecyclerView.Adapter<RecipientsPaysprintAdapter.ViewHolder>() {
    private val mInflater: LayoutInflater
    private var rechargeHistoryModalList: List<RecipientsPaysprintModel>
    var user_type = ""
   /**
    * Passed to AppApiCalls as the request flag, and onAPICallCompleteListner only handles replies
    * whose flag equals this exact text, so the two must change together.
    */
   var DELETE_RECIPIENT="DELETE_RECIPIENT"

    /**
     * Set from the parent in onCreateViewHolder, so the click handlers use the RecyclerView host's
     * context.
     */
    private var mContext: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        mContext = parent.context
        user_type = AppPrefs.getStringPref("user_type", mContext).toString()
        val listItem = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_list_recipients,
            parent, false
        )

        return ViewHolder(listItem, parent.context)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val rechargeHistoryModal = rechargeHistoryModalList[position]

        holder.tvReciName.setText(rechargeHistoryModal.name)
        holder.tvReciBankName.setText(rechargeHistoryModal.bankname)
        holder.tvReciBankIfsc.setText(rechargeHistoryModal.ifsc)
        holder.tvReciAccNo.setText(rechargeHistoryModal.accno)



        holder.btnSendMoney.setOnClickListener(View.OnClickListener {

            val bundle = Bundle()
            // The transfer screen reads the model under this key; Serializable lets it travel in
            // the Bundle.
            bundle.putSerializable("recipientPaysprintModel", rechargeHistoryModal)

            val intent = Intent(mContext, DmtTransferFundsActivity::class.java)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)

        })



        holder.btnDeleteRecipient.setOnClickListener(View.OnClickListener {



            // Read when the button is clicked, so it uses whatever number was stored at the latest
            // DMT login.
            val senderMobileNumber = AppPrefs.getStringPref("dmtLoginMobile", mContext).toString()
            val recipientAction = DELETE_RECIPIENT
            // The lambda captures this bind's model, so the deleted beneficiary is the one the row
            // showed when it was last bound.
            holder.deleteFromWishListPaysprint(senderMobileNumber,recipientAction, mContext!!,rechargeHistoryModal.bene_id)

        })

    }

    override fun getItemCount(): Int {
        return rechargeHistoryModalList.size
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView),
        AppApiCalls.OnAPICallCompleteListener {
        var context:Context
        var tvReciName: TextView
        var tvReciBankName: TextView
        var tvReciBankIfsc: TextView
        var tvReciAccNo: TextView

        var btnDeleteRecipient: Button
        var btnSendMoney: Button


        init {

            this.context=context
            tvReciName = itemView.findViewById<View>(R.id.tvReciName) as TextView
            tvReciBankName = itemView.findViewById<View>(R.id.tvReciBankName) as TextView
            tvReciBankIfsc = itemView.findViewById<View>(R.id.tvReciIfsc) as TextView
            tvReciAccNo = itemView.findViewById<View>(R.id.tvReciAccNo) as TextView

            btnDeleteRecipient =
                itemView.findViewById<View>(R.id.btnDeleteRecipient) as Button
            btnSendMoney = itemView.findViewById(R.id.btnSendMoneyRecipient)


        }


        /**
         * Offline it only shows a toast and sends nothing. The action string becomes the
         * AppApiCalls flag, and this holder is the listener for the reply.
         */
        fun deleteFromWishListPaysprint(
            senderMobileNumber: String,
            DELET_RECIPIENT: String,
            context: Context,
            beneId:String
        ) {

            if (AppCommonMethods(context).isNetworkAvailable) {

                val mAPIcall = AppApiCalls(context, DELET_RECIPIENT, this)
                mAPIcall.deleteDmtBeneficaryPaysprint(senderMobileNumber,beneId)
            } else {

                Toast.makeText(context, "Internet Error", Toast.LENGTH_SHORT).show()
            }
        }


        @SuppressLint("LongLogTag")
        override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

            if (flag.equals("DELETE_RECIPIENT")) {
                Log.e("DELETE_RECIPIENT", result)

                // JSONObject and getString throw if the reply is not JSON or has no "status" key.
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")

                Log.e("status", status)
                // Success is tested by substring, so any status text containing "true" counts.
                // Reloading needs the holder's context to be a DmtBeneficiaryActivity, because any
                // other host fails the cast.
                if (status.contains("true")) {

                    (context as DmtBeneficiaryActivity).getBeneficiaryPaysprint(AppPrefs.getStringPref("dmtLoginMobile", context).toString())



                } else {
                    Toast.makeText(context, "Oops! Something went Wrong", Toast.LENGTH_SHORT)
                        .show()

                }


            }


        }

    }

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }

    fun filterList(filterdNames: ArrayList<RecipientsPaysprintModel>) {
        // Keeps a reference to the given list, and notifyDataSetChanged rebinds every row.
        this.rechargeHistoryModalList = filterdNames
        notifyDataSetChanged()
    }

    companion object {
        const val imgUrl = " http://images.example/assets/operator_img/"
    }
}
