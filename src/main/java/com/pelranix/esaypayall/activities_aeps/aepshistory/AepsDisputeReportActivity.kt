/*
 * Shows the logged-in customer's AEPS dispute history as a list. onCreate restores the saved user
 * from preferences, starts the report request with the customer's id and attaches an adapter to
 * the shared model list. When the request completes, the callback parses the returned JSON array
 * into that same list and tells the RecyclerView's adapter to redraw.
 */
package com.pelranix.esaypayall.activities_aeps.aepshistory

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
import com.pelranix.esaypayall.a.DisputeHistoryAdapter
import com.pelranix.esaypayall.model.DisputeHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AepsDisputeReportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Shared between the adapter and the callback: the adapter gets this list object, so the
     * callback refills it in place and notifies instead of building a new adapter.
     */
    var disputeHistoryModelArrayList = ArrayList<DisputeHistoryModel>()
    lateinit var disputeHistoryAdapter: DisputeHistoryAdapter
    /**
     * Tags the request and filters callbacks, so any response carrying a different flag is
     * ignored.
     */
    private val AEPS_DISPUTE_REPORT = "AEPS_DISPUTE_REPORT"
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_dispute_report)

        val custToolbar: Toolbar = findViewById(R.id.custToolbar)
        val ivBackBtn: ImageView = custToolbar.findViewById(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener { onBackPressed() }
        val gson: Gson = Gson()
        val json: String = AppPrefs.getStringPref("userModel", this)
        // The user is rebuilt from the JSON stored under the "userModel" preference key; its
        // cus_id identifies whose disputes are requested.
        userModel = gson.fromJson(json, UserModel::class.java)

        aepsDisputeHistory(userModel.cus_id)

        val rvDisputeHistory: RecyclerView = findViewById(R.id.rvDisputeHistory)
        rvDisputeHistory.layoutManager = LinearLayoutManager(this)
        disputeHistoryAdapter = DisputeHistoryAdapter(rvDisputeHistory.context, disputeHistoryModelArrayList)
        findViewById<RecyclerView>(R.id.rvDisputeHistory).adapter = disputeHistoryAdapter
    }
    private fun aepsDisputeHistory(cus_id: String){
        // The spinner stays visible until either the offline branch below or a matching response
        // hides it.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, AEPS_DISPUTE_REPORT, this)
            mAPIcall.aepsDisputeReport(cus_id)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
        }
    }
    /**
     * Parsing is not wrapped in try/catch, so a malformed body or a missing key throws out of this
     * method.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(`item`: Any?, flag: String?, result: String) {
        if (flag.equals(AEPS_DISPUTE_REPORT, false)) {
            // Clearing first makes each response replace the previous rows rather than append to
            // them.
            disputeHistoryModelArrayList.clear()
            Log.e(AEPS_DISPUTE_REPORT, result)
            val jsonObject = JSONObject(result)
            val status:String = jsonObject.getString("status")
            Log.e("status", status!!)
            // This is a case-sensitive substring test, so "true" passes, while "false" or an empty
            // status only hides the spinner and leaves the list cleared.
            if (status.contains("true", false)) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val cast: JSONArray = jsonObject.getJSONArray("result")
                val length: Int = cast.length()
                // For an empty array the range is 0..-1, so the loop body never runs.
                for (i in 0..length - 1) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    // getString throws if an entry lacks "t_id", which stops parsing at that
                    // entry.
                    val t_id:String = notifyObjJson.getString("t_id")
                    Log.e("t_id ", t_id!!)
                    val rechargeHistoryModal =
                        Gson().fromJson(notifyObjJson.toString(), DisputeHistoryModel::class.java)
                    disputeHistoryModelArrayList.add(rechargeHistoryModal)
                }
                findViewById<RecyclerView>(R.id.rvDisputeHistory).adapter!!.notifyDataSetChanged()
            } else{
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }
}
