/*
 * Shows notifications as list rows with a message and a date, plus either a Glide-loaded banner
 * image or a default logo. onCreateViewHolder parses the stored user JSON into userModel, and the
 * click handlers set in onBindViewHolder later read its customer id. Tapping a date sends a delete
 * request through AppApiCalls, with this adapter as the listener. When the response status
 * contains "true", the hosting NotificationActivity reloads its notifications, so the adapter's
 * context must be that activity for the cast to work.
 */
package com.pelranix.esaypayall.adapters_recyclerview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.NotificationModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.navigation_activities.NotificationActivity
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class NotificationAdapter(context: Context?, rechargeHistoryModalList: ArrayList<NotificationModel>) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>(), AppApiCalls.OnAPICallCompleteListener{
    private var mContext: Context? = null
    /**
     * Set only in onCreateViewHolder, so it is filled before any row is bound or clicked.
     */
    lateinit var userModel: UserModel
    /**
     * Passed to AppApiCalls as the flag and checked in the callback to pick out the delete
     * response.
     */
    val DELETE_NOTIFICATION = "DELETE_NOTIFICATION"
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var rechargeHistoryModalList: List<NotificationModel>

    init {
        this.rechargeHistoryModalList = rechargeHistoryModalList
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDescription: TextView = itemView.findViewById(R.id.tvDescription)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
        var ivBanner: ImageView = itemView.findViewById(R.id.ivBanner)
        var ivLogo: ImageView = itemView.findViewById(R.id.ivLogo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Taken from the parent rather than the constructor argument; Glide, intents and toasts
        // all use this context.
        mContext = parent.context
        val listItem = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_list_notification, parent, false)
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", mContext)
        // The user JSON is parsed again for every new holder, not once per adapter.
        userModel = gson.fromJson(json, UserModel::class.java)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rechargeHistoryModal = rechargeHistoryModalList[position]

        holder.tvDescription.text = rechargeHistoryModal.message
        holder.tvDate.text = rechargeHistoryModal.notification_datetime

        // Tapping the date deletes the notification
        holder.tvDate.setOnClickListener {
            deleteNotification(
                userModel.cus_id,
                rechargeHistoryModal.id,
                mContext!!
            )
        }

        val imageurl = rechargeHistoryModal.imageurl
        // A null or empty URL shows the logo instead. Both branches set both views' visibility
        // because holders are reused across rows.
        if (!imageurl.isNullOrEmpty()) {
            holder.ivBanner.visibility = View.VISIBLE
            holder.ivLogo.visibility = View.GONE

            Log.d("imageurl", rechargeHistoryModal.imageurl.toString())
            Glide.with(mContext!!).load(rechargeHistoryModal.imageurl).into(holder.ivBanner)

            holder.ivBanner.setOnClickListener {
                val link = rechargeHistoryModal.link
                // A banner tap does nothing unless the row has a non-empty link, which then opens
                // with ACTION_VIEW.
                if (!link.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(link)
                    mContext!!.startActivity(intent)
                }
            }

        } else {
            holder.ivLogo.visibility = View.VISIBLE
            holder.ivBanner.visibility = View.GONE
        }
    }

    private fun deleteNotification(customerId: String, notificationId : String, context: Context) {
        // With no network, only a toast is shown and no request is sent.
        if (AppCommonMethods(context).isNetworkAvailable()) {
            val mAPIcall =
                AppApiCalls(context, DELETE_NOTIFICATION, this)
            mAPIcall.deleteNotification(customerId, notificationId)
        } else {
            Toast.makeText(mContext, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == DELETE_NOTIFICATION) {

            Log.e(DELETE_NOTIFICATION, result)
            // getString throws if the response has no "status" key.
            val status = JSONObject(result).getString("status")
            Log.e("status", status)

            // The case-sensitive substring match accepts "true" but rejects "false".
            if (status.contains("true")) {
                (mContext as NotificationActivity).getAllNotification(userModel.cus_id)
                mContext!!.toast("Notification Deleted Successfully")
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts the list given at construction; this adapter never replaces it.
        return rechargeHistoryModalList.size
    }
}
