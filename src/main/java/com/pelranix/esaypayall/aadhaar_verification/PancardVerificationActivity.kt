/*
 * Takes a PAN entry and sends it for verification under the PANCARD_VERIFICATION flag. It is
 * opened after a valid Aadhaar OTP. The submit handler checks the length and the network before
 * calling AppApiCalls, which reports back through onAPICallCompleteListner. A "VALID" pan_status
 * opens DashboardActivity and finishes this screen; any other status shows the server's message.
 */
package com.pelranix.esaypayall.aadhaar_verification

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.pelranix.esaypayall.DashboardActivity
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

class PancardVerificationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Passed to AppApiCalls and matched in the callback to pick out this screen's response.
     */
    private val PANCARD_VERIFICATION = "PANCARD_VERIFICATION"

    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pancard_verification)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        RootDetector(packageManager).showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        val gson = Gson()
        val userModelStr = AppPrefs.getStringPref("userModel",this)
        // Loaded from preferences before the submit listener is attached; the listener reads
        // cus_id from it.
        userModel = gson.fromJson(userModelStr, UserModel::class.java)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
            .setOnClickListener {
                onBackPressed()
            }


        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            val panCardNo =findViewById<EditText>(R.id.etPanCardNumber).text.toString()
            // Only the minimum length is checked: 9 characters, as in "ABCDE1234", show the error,
            // while 11 are sent as typed.
            if (panCardNo.isEmpty() || panCardNo.length<10){
                findViewById<EditText>(R.id.etPanCardNumber).requestFocus()
                findViewById<EditText>(R.id.etPanCardNumber).error = "Invalid Pan"
            }else{
                pancardVerification(userModel.cus_id,panCardNo)
            }
        }


    }

    /**
     * The progress bar stays visible until the callback hides it. It is hidden right away only on
     * the offline branch.
     */
    private fun pancardVerification(cus_id: String, pancard: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()){
            val mAPIcall = AppApiCalls(this,PANCARD_VERIFICATION,this)
            mAPIcall.pancardVerificationApp(cus_id,pancard)
        }else{
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }
    /**
     * Unlike the Aadhaar screen, this reads "pan_status" from "result" without first checking that
     * the key exists. "message" supplies the toast text in both outcomes.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == PANCARD_VERIFICATION){
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("PANCARD_VERIFICATION",result)
            val jobject = JSONObject(result)
            val status = jobject.getString("status")
            Log.e("status",status)
            // The test is containment, so any status containing "true" passes. Otherwise only the
            // progress bar is hidden.
            if (status.contains("true")){
                // The comparison ignores case, so "valid" also counts as a pass.
                if (jobject.getJSONObject("result").getString("pan_status").equals("VALID",true)) {
                    val message = jobject.getJSONObject("result").getString("message")
                    toast(message)
                    val intent = Intent(this, DashboardActivity::class.java)
                    startActivity(intent)
                    // Finishing removes this screen, so pressing back on the dashboard does not
                    // return to the PAN entry.
                    finish()
                } else {
                    val msg = jobject.getJSONObject("result").getString("message")
                    toast(msg)
                }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results for request code 123 trigger the USB debugging check again; all others are
        // ignored.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }

    }


    /**
     * The same checks run in onCreate, so on first start they run twice; after that they run on
     * every return to the screen.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        RootDetector(packageManager).showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }

}
