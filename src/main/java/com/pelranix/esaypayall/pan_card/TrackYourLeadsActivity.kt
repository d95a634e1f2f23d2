/*
 * Shows the signed-in customer's claim-commission report as a list. On create it runs the
 * USB-debugging, root and proxy checks, then reads the stored user JSON from AppPrefs into a
 * UserModel. It requests the report for that user's cus_id through AppApiCalls, tagged with
 * CLAIM_COMMISSION_REPORT. The reply arrives in onAPICallCompleteListner, which parses each entry
 * of the "result" array into a TrackYourLeadsModel, appends it to the list the adapter holds and
 * refreshes the RecyclerView. The three device checks run again on every resume.
 */
package com.pelranix.esaypayall.pan_card

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.TrackYourLeadsAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.TrackYourLeadsModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_track_your_leads.*
import org.json.JSONArray
import org.json.JSONObject

class TrackYourLeadsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var trackYourLeadsAdapter: TrackYourLeadsAdapter
    lateinit var userModel: UserModel
    /**
     * Tag passed to AppApiCalls and compared with the flag in the callback, so only replies to
     * this request are handled here.
     */
    private val CLAIM_COMMISSION_REPORT= "CLAIM_COMMISSION_REPORT"

    /**
     * The adapter holds this same list object and the callback fills it in place, so new rows
     * appear after notifyDataSetChanged.
     */
    var trackYourLeadsModelArrayList= ArrayList<TrackYourLeadsModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_your_leads)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker( this).startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Expects user JSON to have been saved under "userModel" before this screen opens; its
        // cus_id keys the report request.
        userModel = gson.fromJson(json, UserModel::class.java)

        claimCommissionReport(userModel.cus_id)

        rvTrackYourLeads.layoutManager=LinearLayoutManager(this)

        // Built on the same list instance the callback appends to, so that list must never be
        // swapped for a new one.
        trackYourLeadsAdapter= TrackYourLeadsAdapter(rvTrackYourLeads.context,trackYourLeadsModelArrayList)
        rvTrackYourLeads.adapter= trackYourLeadsAdapter

    }

    private fun claimCommissionReport(cus_id: String) {
        // Shown before the request starts; it is hidden in the callback, or at once with an error
        // toast when there is no network.
        progress_bar.visibility= View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CLAIM_COMMISSION_REPORT, this)
            mAPIcall.claimCommissionReport(cus_id)
        } else {
            progress_bar.visibility= View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Replies carrying any other flag are ignored and leave the progress bar as it is.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(CLAIM_COMMISSION_REPORT)){
            Log.e(CLAIM_COMMISSION_REPORT,result)
            val jsonResponse = JSONObject(result)
            val status= jsonResponse.getString("status")
            Log.e("status",status)
            // Any status string containing "true" counts as success; any other status only hides
            // the bar and leaves the list unchanged.
            if (status.contains("true")) {
                progress_bar.visibility= View.GONE
                val dataArray: JSONArray = jsonResponse.getJSONArray("result")
                for (j in 0 until dataArray.length()) {
                    val notifyObjJson: JSONObject = dataArray.getJSONObject(j)
                    val gson = Gson()
                    val fundRecieveHistoryModel = gson.fromJson(
                        notifyObjJson.toString(),
                        TrackYourLeadsModel::class.java
                    )
                    // Rows are appended without clearing, so every successful reply adds to
                    // whatever the list already shows.
                    trackYourLeadsModelArrayList.add(fundRecieveHistoryModel)
                }
                rvTrackYourLeads.adapter!!.notifyDataSetChanged()

            }else{
                progress_bar.visibility= View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request code 123 re-runs the USB-debugging check.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeats all three device checks each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker( this).startChecking()

    }
}
