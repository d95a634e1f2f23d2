/*
 * Lists the user's PAN coupon purchases fetched from the server. onCreate restores the saved user
 * from preferences, sends one history request keyed by customer and device, and binds an adapter
 * to a list that starts empty. The response arrives through onAPICallCompleteListner, which parses
 * each entry with Gson, appends it to that shared list and tells the adapter to redraw. The device
 * checks run on create and again on each resume.
 */
package com.pelranix.esaypayall.pan_card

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

import org.json.JSONException
import org.json.JSONObject

class PanmitraPancardHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    lateinit var panPurchaseAdapter : PanPurchaseAdapter
    /**
     * Owned by this activity and handed to the adapter by reference, so rows added by the response
     * handler show up after notifyDataSetChanged without a new adapter.
     */
    var panPurchaseModelArrayList = java.util.ArrayList<PanPurchaseModel>()

    /**
     * Tag passed with the request and compared in the callback, so only responses to this request
     * are handled.
     */
    private val PAN_COUPON_PURCHASE_HISTORY = "PAN_COUPON_PURCHASE_HISTORY"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panmitra_pancard_history)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()


        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Assumes a user was saved earlier under "userModel"; its cus_id keys the request below.
        userModel = gson.fromJson(json, UserModel::class.java)
        val ivBackBtn = findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener {
            onBackPressed()
        }

        // The request goes out before the adapter is attached below. The response handler reads
        // the adapter with !!, so it counts on the reply arriving after onCreate has set it.
        panCouponPurchaseHistory(userModel.cus_id,AppCommonMethods.getDeviceId(this),AppCommonMethods.getDeviceName())

        val rvPanmitraHistory = findViewById<RecyclerView>(R.id.rvPanmitraHistory)
        rvPanmitraHistory.layoutManager =LinearLayoutManager(this)
        panPurchaseAdapter = PanPurchaseAdapter(rvPanmitraHistory.context,panPurchaseModelArrayList)
        // A view's findViewById also matches the view itself, so this is the same RecyclerView
        // found above.
        rvPanmitraHistory.findViewById<RecyclerView>(R.id.rvPanmitraHistory).adapter = panPurchaseAdapter

    }

    private fun panCouponPurchaseHistory(cus_id:String,deviceId: String, deviceModel: String ) {
        // The bar is hidden in the response handler, or right away when there is no network and no
        // request is sent.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        val mAppCommonMethods = AppCommonMethods(this)
        if (mAppCommonMethods.isNetworkAvailable()) {

            val mAPIcall = AppApiCalls(this, PAN_COUPON_PURCHASE_HISTORY, this)
            mAPIcall.panCouponsPurchaseHistory(cus_id,deviceId,deviceModel)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Malformed JSON, or a missing "status" or "result" key, throws JSONException out of this
     * handler.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag== PAN_COUPON_PURCHASE_HISTORY){
            Log.e("PAN_COUPON_HISTORY",result)
            val jo = JSONObject(result)
            val status = jo.getString("status")
            Log.e("status",status)
            // A substring test: "true" passes and "false" does not. A JSON boolean true also
            // passes, because getString returns it as "true".
            if (status.contains("true")){
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val result1 = jo.getJSONArray("result")
                // Entries are appended, never replaced. Since the request is sent only from
                // onCreate, each entry is added once per activity instance.
                for (i in 0 until result1.length()){
                    val notifyObjJson = result1.getJSONObject(i)
                    val gson = Gson()
                    val ledgerReportModel = gson.fromJson(notifyObjJson.toString(), PanPurchaseModel::class.java)
                    panPurchaseModelArrayList.add(ledgerReportModel)
                }
                findViewById<RecyclerView>(R.id.rvPanmitraHistory).adapter!!.notifyDataSetChanged()
            }else{
                // On any other status the bar is hidden and the list stays as it is, which is
                // empty on the first load, with no message shown.
                findViewById<ProgressBar>(R.id.progress_bar).visibility= View.INVISIBLE
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }

}
