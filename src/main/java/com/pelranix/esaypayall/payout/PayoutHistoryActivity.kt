/*
 * Requests the payout history for the saved user's cus_id once, in onCreate. The reply reaches
 * onAPICallCompleteListner under the AEPSPAYOUT_HISTORY flag, and its "result" array is turned
 * into one multi-line string per payout, shown in a ListView through a plain ArrayAdapter. The
 * list is not refreshed in onResume; only the USB debugging, root and proxy checks run there.
 */
package com.pelranix.esaypayall.payout

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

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
 * Lists the user's AEPS payouts, to a bank account or to the main wallet.
 */
class PayoutHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    private val AEPSPAYOUT_HISTORY = "AEPSPAYOUT_HISTORY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_history)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // Parsed from the "userModel" preference JSON; its cus_id selects whose history is
        // fetched.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        payoutHistory(userModel.cus_id)
    }

    private fun payoutHistory(cus_id: String) {
        // Shown before the network test, and hidden either in the else branch or when the reply
        // arrives.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, AEPSPAYOUT_HISTORY, this)
            mAPIcall.aepsPayoutHistory(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPSPAYOUT_HISTORY) {
            Log.e(AEPSPAYOUT_HISTORY, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // JSONObject throws on a reply that is not JSON, and getString throws if "status" is
            // absent.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                val rows = ArrayList<String>()
                val history = jsonObject.getJSONArray("result")
                for (i in 0 until history.length()) {
                    val payout = history.getJSONObject(i)
                    // The row is built line by line. Amount, type, status and date use getString,
                    // so a payout missing any of them throws. With amount "500" and no bank_name,
                    // the row has four lines: Amount, Type, Status, Date.
                    var row = "Amount : " + getString(R.string.Rupee) + " " + payout.getString("amount") +
                        "\nType : " + payout.getString("type")
                    // optString gives "" for an absent key, so payouts without bank_name skip the
                    // Bank and Account No lines; an absent account_number shows as empty.
                    if (payout.optString("bank_name").isNotEmpty()) {
                        row += "\nBank : " + payout.getString("bank_name") +
                            "\nAccount No : " + payout.optString("account_number")
                    }
                    row += "\nStatus : " + payout.getString("status") + "\nDate : " + payout.getString("date")
                    rows.add(row)
                }
                // The adapter is replaced whole on each reply; an empty result array gives an
                // empty list with no message.
                findViewById<ListView>(R.id.lvPayoutHistory).adapter =
                    ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
            } else {
                // On failure nothing is listed, and only the message is shown.
                toast(jsonObject.getString("message"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 reruns only the USB debugging check.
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
