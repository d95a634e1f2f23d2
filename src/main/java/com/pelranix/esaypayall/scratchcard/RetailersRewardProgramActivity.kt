/*
 * Fetches the logged-in retailer's monthly cashback targets and shows them as two lines of text.
 * onCreate restores the UserModel saved as JSON in preferences, then getRewardProgram starts a
 * GET_REWARD_PROGRAM request through AppApiCalls, with this activity as the listener. The response
 * arrives in onAPICallCompleteListner, which hides the progress bar. It then either parses the
 * result array into the four lateinit fields and formats them into the recharge and AEPS labels,
 * or shows the server's message as a toast when status does not contain true. Device checks run on
 * creation and on each resume.
 */
package com.pelranix.esaypayall.scratchcard

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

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

class RetailersRewardProgramActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Tag passed to AppApiCalls and compared with the flag in the completion callback to pick out
     * this request's response; it is also the log tag.
     */
    private val GET_REWARD_PROGRAM = "GET_REWARD_PROGRAM"
    lateinit var recharge_cashback :String
    lateinit var recharge_target :String
    lateinit var aeps_target :String
    lateinit var aeps_cashback :String
    lateinit var userModel : UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_retailers_reward_program)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this);
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val gson = Gson()
        // A UserModel must already be stored as JSON under the key "userModel" before this screen
        // opens; its cus_id selects whose reward program is requested.
        var json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        getRewardProgram(userModel.cus_id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    private fun getRewardProgram(cus_id: String) {
        // The progress bar is hidden in the GET_REWARD_PROGRAM response handler, or right away
        // when there is no network.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // With no network no request is made, so the callback never runs and the labels keep their
        // layout text.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_REWARD_PROGRAM, this)
            mAPIcall.getRewardProgram(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            var msg = this.getString(R.string.error_internet)
            toast(msg)
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Callbacks with any other flag are ignored.
        if (flag == GET_REWARD_PROGRAM) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e(GET_REWARD_PROGRAM,result)
            val jsonobject = JSONObject(result)
            val status = jsonobject.getString("status")
            Log.e("status", status)
            // This is a substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                val jArr = jsonobject.getJSONArray("result")
                // Each array entry overwrites the same four fields, so only the last entry's
                // values reach the labels.
                for (i in 0 until jArr.length()) {
                    val notifyObjJson = jArr.getJSONObject(i)
                    recharge_cashback  = notifyObjJson.getString("recharge_cashback")
                    recharge_target    = notifyObjJson.getString("recharge_target")
                    aeps_target        = notifyObjJson.getString("aeps_target")
                    aeps_cashback      = notifyObjJson.getString("aeps_cashback")
                }

                // With cashback "50" and target "10000", the label reads "Get Cashback of ", the
                // Rupee string, " 50 for transaction of ", the Rupee string, then " 10000
                // monthly".
                findViewById<TextView>(R.id.tvRechargeAmount).text = "Get Cashback of "+ this.resources.getString(R.string.Rupee) +
                        " " + recharge_cashback.toString() + " for transaction of " + this.resources.getString(R.string.Rupee) + " " + recharge_target.toString() + " monthly"

                findViewById<TextView>(R.id.tvAepsAmount).text = "Get Cashback of "+ this.resources.getString(R.string.Rupee) +
                        " " +aeps_cashback + " for transaction of " + this.resources.getString(R.string.Rupee) + " " +aeps_target + " monthly"

            } else {
                // On failure the response's message field is shown as a toast.
                val message   = jsonobject.getString("message")
                toast(message)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this);
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
