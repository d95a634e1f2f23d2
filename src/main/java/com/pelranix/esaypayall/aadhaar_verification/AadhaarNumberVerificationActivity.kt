/*
 * Runs an Aadhaar OTP check in two steps. Send OTP checks the entered number's length and the
 * network, then asks AppApiCalls to generate an OTP under the GENERATE_AADHAR_OTP flag. When that
 * response reports "Success", the callback stores ref_id and opens the OTP dialog. The dialog
 * sends the OTP with cus_id and ref_id under the AADHAAR_OTP_VERIFICATION flag, and a "VALID"
 * reply opens PancardVerificationActivity. The progress bar is shown when each request starts and
 * hidden by the matching callback branch, or at once when offline.
 */
package com.pelranix.esaypayall.aadhaar_verification

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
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

class AadhaarNumberVerificationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Filled from the JSON stored under "userModel" in preferences during onCreate; its cus_id
     * goes with both requests, so it must be set before any click handler runs.
     */
    lateinit var userModel: UserModel
    lateinit var dialog: Dialog
    /**
     * Set only from a successful generation response, just before the dialog opens; the
     * verification request sends it back with the typed OTP.
     */
    lateinit var ref_id: String
    /**
     * Each flag is passed to AppApiCalls with its request and compared in onAPICallCompleteListner
     * to tell which response came back.
     */
    private val GENERATE_AADHAR_OTP = "GENERATE_AADHAR_OTP"
    private val AADHAAR_OTP_VERIFICATION = "AADHAAR_OTP_VERIFICATION"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aadhaar_number_verification)

        // These checks run here and again in onResume, so on first launch each one runs twice.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        RootDetector(packageManager).showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()


        val gson = Gson()
        val userModelStr = AppPrefs.getStringPref("userModel",this)
        userModel = gson.fromJson(userModelStr, UserModel::class.java)

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.btnSendOtp).setOnClickListener {
            val aadharCardNo = findViewById<EditText>(R.id.etAadharCardNumber).text.toString()
            // Only a minimum length is enforced: 11 characters show the error, while 12 or more,
            // for example 13, are sent as typed.
            if (aadharCardNo.isEmpty() || aadharCardNo.length<12){
                findViewById<EditText>(R.id.etAadharCardNumber).requestFocus()
                findViewById<EditText>(R.id.etAadharCardNumber).error = "Invalid Aadhaar Number"
            }else{
                generateAadharOtp(userModel.cus_id,aadharCardNo)
            }

        }

    }

    /**
     * Builds a new dialog on every call. Because it is not cancelable, back presses and outside
     * taps leave it open, so Cancel or a non-empty confirm are the only ways to close it.
     */
    fun confirmOtp(ref_id: String) {
        dialog  = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)

        val etPin = dialog.findViewById<EditText>(R.id.etOtp)
        etPin.requestFocus()

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener{ dialog.dismiss() }
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

       dialog.findViewById<TextView>(R.id.tvConfirmOtp).setOnClickListener({
           val OTP = dialog.findViewById<EditText>(R.id.etOtp).text.toString()
            if (OTP.isEmpty()){
                dialog.findViewById<EditText>(R.id.etOtp).requestFocus()
                dialog.findViewById<EditText>(R.id.etOtp).error = "Please Enter Valid OTP"
            }else{
                // The dialog closes right after the request is sent, before any reply. A rejected
                // OTP then shows only a toast, and the user must press Send OTP again to get a new
                // dialog and ref_id.
                aadhaarOtpVerification(userModel.cus_id,OTP,ref_id)
                dialog.dismiss()
            }
        })
        dialog.show()
    }


    /**
     * The progress bar is shown before the network check. When offline it is hidden again at once;
     * otherwise it stays up until the GENERATE_AADHAR_OTP branch of the callback hides it.
     */
    private fun generateAadharOtp(cus_id: String, aadharno: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GENERATE_AADHAR_OTP, this)
            mAPIcall.generateAadhaarOtpApp(cus_id,aadharno)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }

    }

    /**
     * Works like generateAadharOtp but uses the verification flag, so the reply reaches the second
     * branch of the callback.
     */
    private fun aadhaarOtpVerification(cus_id: String, otp:String, ref_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, AADHAAR_OTP_VERIFICATION, this)
            mAPIcall.aadhaarOtpVerificationApp(cus_id,otp,ref_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }

    }
    /**
     * Both branches expect a top-level "status" string and a "result" object holding "status" and
     * "message". The flags are tested by two separate ifs, and any other flag is ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GENERATE_AADHAR_OTP){
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("GENERATE_AADHAR_OTP",result)
            val jobject = JSONObject(result)
            val status = jobject.getString("status")
            Log.e("status",status)
            // The test is containment, so any status text that includes "true" passes. Otherwise
            // the branch ends with the progress bar hidden and no message.
            if (status.contains("true")){
                if (jobject.getJSONObject("result").has("status")) {
                    // The comparison ignores case, so "SUCCESS" also opens the OTP dialog.
                    if (jobject.getJSONObject("result").getString("status").equals("Success", true)) {
                        val message = jobject.getJSONObject("result").getString("message")
                        toast(message)

                        this.ref_id = jobject.getJSONObject("result").getString("ref_id")
                        // The dialog gets the same value through its parameter, and its confirm
                        // handler uses that parameter.
                        confirmOtp(ref_id)

                    } else {
                        val msg = jobject.getJSONObject("result").getString("message")
                        toast(msg)
                    }
                }else{
                    val msg = jobject.getJSONObject("result").getString("message")
                    toast(msg)
                }
            }
        }
        if (flag == AADHAAR_OTP_VERIFICATION){
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("AADHAAR_OTP_VERIFI",result)
            val jobject = JSONObject(result)
            val status = jobject.getString("status")
            Log.e("status",status)
            if (status.contains("true")){
                if (jobject.getJSONObject("result").has("status")) {
                    // Generation needs "Success", but verification needs "VALID" (case ignored).
                    // Any other value shows the server's message instead.
                    if (jobject.getJSONObject("result").getString("status").equals("VALID",true)) {
                        val message = jobject.getJSONObject("result").getString("message")
                        toast(message)
                        val intent = Intent(this,PancardVerificationActivity::class.java)
                        // No finish() follows, unlike the PAN screen's success path.
                        startActivity(intent)

                    } else {
                        val msg = jobject.getJSONObject("result").getString("message")
                        toast(msg)
                    }
                }else{
                    val msg = jobject.getJSONObject("result").getString("message")
                    toast(msg)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 123 run the USB debugging check again; all other results
        // are ignored.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }

    }


    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        RootDetector(packageManager).showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }

}
