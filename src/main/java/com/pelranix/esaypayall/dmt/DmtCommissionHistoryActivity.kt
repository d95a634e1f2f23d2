/*
 * Loads the signed-in user's DMT commission history from the server and shows it in a
 * RecyclerView. onCreate runs the USB debugging, root and proxy checks, wires the toolbar back
 * button, restores the UserModel from the "userModel" JSON pref and calls dmtHistory with its
 * cus_id. dmtHistory shows the progress bar and starts an AppApiCalls request tagged
 * DMTHISTORY_REPORT, with this activity as the listener. The reply arrives in
 * onAPICallCompleteListner, which parses it into DmtHistoryModel rows and builds a fresh adapter.
 * The checks run again in onResume, and the adapter's status check can call dmtHistory again to
 * reload.
 */
package com.pelranix.esaypayall.dmt

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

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

import org.json.JSONException
import org.json.JSONObject

class DmtCommissionHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    /**
     * Owned here and handed by reference to each new adapter, so clearing it also empties the list
     * the current adapter reads.
     */
    var dmtHistoryModelArrayList: ArrayList<DmtHistoryModel> = ArrayList()
    lateinit var dmtCommissionHistoryAdapter: DmtCommissionHistoryAdapter
    /**
     * Request tag; the callback ignores any reply whose flag differs from it.
     */
    private  val DMTHISTORY_REPORT = "DMTHISTORY_REPORT"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_commission_history)

        //USB debugging
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        //rooted phone
        val packageManager = packageManager
        RootDetector(packageManager).showMessageIsRootApp(this)

        ProxyChecker(this).startChecking()

        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn: ImageView = toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })

        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", this)
        // The model must already be stored when this screen opens, because its cus_id is the id
        // sent for the history request.
        userModel = gson.fromJson(json, UserModel::class.java)
        dmtHistory(userModel.cus_id)
    }
    fun dmtHistory(cus_id: String) {
        // The response callback hides this bar; with no network it is hidden after the Toast
        // shows.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(
                this,
                DMTHISTORY_REPORT,
                this
            )
            mAPIcall.dmtHistory(cus_id)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(
        item: Any?,
        flag: String?,
        result: String
    ) {
        if (flag == DMTHISTORY_REPORT) {
            // Cleared on every matching reply, so a reload replaces the rows instead of adding to
            // them.
            dmtHistoryModelArrayList.clear()
            Log.e(DMTHISTORY_REPORT, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Substring match: a status of "true" passes, and so does any value that contains it.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val notifyArray = jsonObject.getJSONArray("message")
                val count = notifyArray.length()
                for (i in 0 until count) {
                    val notifyObjJson = notifyArray.getJSONObject(i)
                    // Read only for the log, but getString throws JSONException when a row lacks
                    // "dmt_trnx_id", which ends parsing before the list is bound.
                    val dmt_transactions_id = notifyObjJson.getString("dmt_trnx_id")
                    Log.e("dmt_trnx_id ", dmt_transactions_id)
                    val aepsmodel =
                        Gson().fromJson(notifyObjJson.toString(), DmtHistoryModel::class.java)
                    dmtHistoryModelArrayList.add(aepsmodel)
                }
                val rvDmtHistory = findViewById<RecyclerView>(R.id.rvDmtHistory)
                rvDmtHistory.layoutManager = LinearLayoutManager(this)
                // A new adapter and layout manager are set on each successful reply, so the list
                // shown is always the one just filled.
                dmtCommissionHistoryAdapter =
                    DmtCommissionHistoryAdapter(
                        rvDmtHistory.context,
                        dmtHistoryModelArrayList
                    )
                rvDmtHistory.adapter = dmtCommissionHistoryAdapter
                rvDmtHistory.adapter!!.notifyDataSetChanged()
            } else {
                // On a non-true status only the progress bar is hidden; the RecyclerView is not
                // bound again.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-runs only the USB debugging check, and only for request code 123.
        if (requestCode== 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeats the onCreate checks each time the screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()

        //USB debugging
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        //rooted phone
        val packageManager = packageManager
        RootDetector(packageManager).showMessageIsRootApp(this)

        ProxyChecker(this).startChecking()
    }


}
