/*
 * Lets a user enter a mobile number and asks the server to verify it. On success it reveals an OTP
 * field whose input is compared with a six-digit code generated on the device. Tapping Get OTP
 * stores that code in otp and calls verifyMobile, whose AppApiCalls request answers through
 * onAPICallCompleteListner under the VERIFY_MOBILE flag. A true status swaps the buttons, keeps
 * dynamic_vpa in upi_id and wires the verify button to open RegisterActivity with it. USB
 * debugging, root and proxy checks run at creation and again on every resume.
 */
package com.pelranix.esaypayall.authentication

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast

import java.security.SecureRandom

import kotlinx.android.synthetic.main.activity_verify_number.*

import org.json.JSONException
import org.json.JSONObject

class VerifyNumberActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set only from a successful response and read only inside the verify listener attached after
     * that assignment, so it is initialised before use.
     */
    lateinit var upi_id: String
    /**
     * Reassigned on every valid Get OTP tap, so a newer tap replaces the code the verify button
     * compares against.
     */
    lateinit var otp: String

    /**
     * Given to AppApiCalls as the request tag and matched in the callback to pick out this
     * response.
     */
    val VERIFY_MOBILE = "VERIFY_MOBILE"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_number)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = packageManager
        val detector = RootDetector(packageManager)
        detector.showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        btnGetOtp.setOnClickListener {
            if (!AppCommonMethods.checkForMobile(etMobile)) {
                etMobile.requestFocus()
                etMobile.error = "Invalid Mobile Number"
            } else {
                val r = SecureRandom()
                // nextInt(999999) yields 0 to 999998, and the format pads it to six digits, so 42
                // becomes "000042".
                var num = r.nextInt(999999)
                var sixDigitRandomNum: String = String.format("%06d", num)
                otp = sixDigitRandomNum
                verifyMobile(etMobile.text.toString(),"")
            }
        }
    }

    private fun verifyMobile(Mobile:String, email:String) {
        // The spinner is hidden again in the offline branch below or when the response arrives.
        progress_bar.visibility = View.VISIBLE
        val isNetworkAvailable = AppCommonMethods(this).isNetworkAvailable()
        if (isNetworkAvailable) {
            val mAPIcall = AppApiCalls(
                this,
                VERIFY_MOBILE,
                this
            )
            mAPIcall.verifyMobile(Mobile,email)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        //Process the response below
        if (flag.equals(VERIFY_MOBILE)) {
            Log.e("VERIFY_MOBILE", result)
            // JSONObject and getString throw JSONException if the body is not JSON or has no
            // status; the method declares it rather than catching it.
            val object1 = JSONObject(result)
            val status = object1.getString("status")
            Log.e("status", status)
            // contains, not equality, so any status text that includes "true" counts as success.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                btnGetOtp.visibility=View.GONE
                btnVerifyOTP.visibility=View.VISIBLE
                tvOTP.visibility=View.VISIBLE
                rl_otp.visibility=View.VISIBLE
                upi_id = object1.getString("dynamic_vpa")
                // Each successful response sets a new listener that replaces the earlier one; a
                // code that doesn't match does nothing.
                btnVerifyOTP.setOnClickListener {
                    if (etOtp.text.toString().equals(otp)){
                        val bundle = Bundle()
                        bundle.putString("upi_id",upi_id)
                        val iLogin = Intent(this, RegisterActivity::class.java)
                        iLogin.putExtras(bundle)
                        startActivity(iLogin)
                        // finish removes this screen, so going back from registration does not
                        // return here.
                        finish()
                    }
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                val message = object1.getString("message")
                toast(message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 123) {
            // Check for USB debugging status after returning to the app
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }

    }
    /**
     * Repeats the checks each time the screen comes back to the foreground, including after
     * returning from another app.
     */
    override fun onResume() {
        super.onResume()


        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        val packageManager: PackageManager = packageManager
        val detector = RootDetector(packageManager)
        detector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
