/*
 * Fetches recharge history rows as raw JSONObjects and shows them in a RecyclerView. Three
 * requests share one request helper and one callback: the opening load for today, the Go button
 * for a date range and the search by number. All of them write into the single historyList that
 * the adapter holds. Dates travel as zero-padded yyyy-MM-dd text taken straight from the two date
 * labels.
 */
package com.pelranix.esaypayall.reports.recharge_reports

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_all_recharge_reports.*
import org.json.JSONObject
import java.util.Calendar

/**
 * The user's recharges and bill payments: today's on opening, then for a date range
 * (yyyy-MM-dd) or for one recharged number.
 */
class AllRechargeReportsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set from the stored "userModel" JSON in onCreate. Only its cus_id is used here.
     */
    lateinit var userModel: UserModel
    /**
     * The adapter keeps this same instance, so replies clear and refill it in place and then call
     * notifyDataSetChanged. The list is never swapped for a new one.
     */
    val historyList = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_recharge_reports)
        ivBackBtn.setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        rvRechargeHistory.layoutManager = LinearLayoutManager(this)
        rvRechargeHistory.adapter = RechargeHistoryAdapter(historyList)
        // The same string fills both labels and the first request, so the opening load covers one
        // day.
        val today = today()
        tvFromDate.text = today
        tvToDate.text = today
        tvFromDate.setOnClickListener { pickDate(tvFromDate) }
        tvToDate.setOnClickListener { pickDate(tvToDate) }
        btnGo.setOnClickListener {
            // Comparing the strings works because the padded yyyy-MM-dd order matches date order:
            // month 9 is "09" and sorts before "10", while "9" would sort after it. Equal dates
            // pass and give a one-day range.
            if (tvToDate.text.toString() < tvFromDate.text.toString()) {
                toast("Invalid date")
            } else {
                request("RECHARGE_HISTORY") {
                    rechargeHistory(userModel.cus_id, tvFromDate.text.toString(), tvToDate.text.toString())
                }
            }
        }
        btnSearch.setOnClickListener {
            // The number is sent as typed. Only an empty field is refused.
            if (etSearchNumber.text.isEmpty()) {
                etSearchNumber.requestFocus()
                etSearchNumber.error = "Invalid Number"
            } else {
                request("RECHARGE_HISTORY_BY_MOBILE") {
                    rechargeHistoryByMobile(userModel.cus_id, etSearchNumber.text.toString())
                }
            }
        }
        // The initial load for today runs after all the listeners are set.
        request("RECHARGE_HISTORY") { rechargeHistory(userModel.cus_id, today, today) }
    }

    private fun today(): String {
        val c = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so 1 is added to give months 01 to 12.
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    private fun pickDate(target: TextView) {
        val c = Calendar.getInstance()
        // The picker always opens on the current date, not on the date already in the label. The
        // callback adds 1 to its zero-based month.
        val picker = DatePickerDialog(this, { _, year, month, day ->
            target.text = String.format("%04d-%02d-%02d", year, month + 1, day)
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // The latest selectable day is now, so neither label can be set to a future day.
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }

    /**
     * send is an extension lambda with AppApiCalls as its receiver, so callers name the API method
     * directly. With no network only a toast appears, and the list keeps what it had.
     */
    private fun request(flag: String, send: AppApiCalls.() -> Unit) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            AppApiCalls(this, flag, this).send()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Both flags are handled the same way. The list is cleared before the status is checked,
        // so a failed reply empties the screen and toasts the server message.
        if (flag == "RECHARGE_HISTORY" || flag == "RECHARGE_HISTORY_BY_MOBILE") {
            Log.e(flag, result)
            progress_bar.visibility = View.GONE
            val jsonObject = JSONObject(result)
            historyList.clear()
            if (jsonObject.getString("status").contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    historyList.add(cast.getJSONObject(i))
                }
            } else {
                toast(jsonObject.getString("message"))
            }
            rvRechargeHistory.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Binds each JSONObject by key. getString throws if a row lacks any of the six keys it reads.
     */
    class RechargeHistoryAdapter(private val list: List<JSONObject>) :
        RecyclerView.Adapter<RechargeHistoryAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_recharge_history, parent, false))

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val row = list[position]
            holder.tvRechargeNumber.text = row.getString("mobile")
            holder.tvRechargeOperator.text = row.getString("operatorname")
            holder.tvRechargeAmount.text = "Amount : ${row.getString("amount")}"
            holder.tvRechargeStatus.text = row.getString("status")
            holder.tvRechargeDate.text = row.getString("date")
            holder.tvRechargeTxnId.text = "Transaction ID : ${row.getString("recid")}"
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvRechargeNumber: TextView = itemView.findViewById(R.id.tvRechargeNumber)
            val tvRechargeOperator: TextView = itemView.findViewById(R.id.tvRechargeOperator)
            val tvRechargeAmount: TextView = itemView.findViewById(R.id.tvRechargeAmount)
            val tvRechargeStatus: TextView = itemView.findViewById(R.id.tvRechargeStatus)
            val tvRechargeDate: TextView = itemView.findViewById(R.id.tvRechargeDate)
            val tvRechargeTxnId: TextView = itemView.findViewById(R.id.tvRechargeTxnId)
        }
    }
}
