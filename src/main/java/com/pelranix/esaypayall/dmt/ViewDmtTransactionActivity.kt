/*
 * Lists the user's DMT transfers with their commissions. onCreate reads the stored user, attaches
 * a DmtCommissionHistoryAdapter to dmtHistoryModelArrayList and calls dmtHistory with the user's
 * cus_id. The reply refills that same list in place, and the adapter is told to redraw. Device
 * checks for USB debugging, root and a proxy run in onCreate and on every onResume.
 */
package com.pelranix.esaypayall.dmt

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Opened after a money transfer, with no extras: lists the user's DMT transactions, newest
 * transfer included.
 */
class ViewDmtTransactionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set in onCreate from the "userModel" pref, which must hold the logged-in user's JSON for
     * cus_id to be read.
     */
    lateinit var userModel: UserModel
    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced.
     */
    var dmtHistoryModelArrayList: ArrayList<DmtHistoryModel> = ArrayList()
    private val DMTHISTORY_REPORT = "DMTHISTORY_REPORT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_dmt_transaction)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        val rvDmtTransactions = findViewById<RecyclerView>(R.id.rvDmtTransactions)
        rvDmtTransactions.layoutManager = LinearLayoutManager(this)
        // The adapter gets the list object itself; later changes reach it through
        // notifyDataSetChanged.
        rvDmtTransactions.adapter = DmtCommissionHistoryAdapter(rvDmtTransactions.context, dmtHistoryModelArrayList)

        dmtHistory(userModel.cus_id)
    }

    fun dmtHistory(cus_id: String) {
        // Shown before the network check and hidden again in the else branch.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, DMTHISTORY_REPORT, this)
            mAPIcall.dmtHistory(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == DMTHISTORY_REPORT) {
            Log.e(DMTHISTORY_REPORT, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // Cleared before parsing, so a failed reply shows an empty history.
            dmtHistoryModelArrayList.clear()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                // Here the transactions sit under "message", not "result".
                val transactions = jsonObject.getJSONArray("message")
                for (i in 0 until transactions.length()) {
                    dmtHistoryModelArrayList.add(
                        Gson().fromJson(transactions.getJSONObject(i).toString(), DmtHistoryModel::class.java)
                    )
                }
            }
            // Runs whatever the status; the adapter set in onCreate is always present, which the
            // !! relies on.
            findViewById<RecyclerView>(R.id.rvDmtTransactions).adapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result for request 123 reruns the USB debugging check.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
