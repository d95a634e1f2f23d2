/*
 * Two-step password reset: btnGetOtp checks the mobile and calls getForgotOtp, then
 * btnResetPassword checks the OTP and passwords and calls forgotPassword. Both calls share this
 * activity as listener, and the flag string each AppApiCalls is built with tells
 * onAPICallCompleteListner which reply arrived. A successful OTP reply unlocks the second step,
 * and a successful reset finishes the screen.
 */
package com.pelranix.esaypayall.authentication

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_forgot_password.*
import org.json.JSONObject

/**
 * Resets the login password: an OTP is sent to the registered mobile, then the OTP and the new
 * password are sent together. Success returns to the login screen.
 */
class ForgotPassword : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * These strings are only routing keys, compared by equality in the callback, and also serve as
     * log tags.
     */
    private val GETFORGOTOTP = "GETFORGOTOTP"
    private val FORGOT_PASS = "FORGOT_PASS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        ivBackBtn.setOnClickListener { onBackPressed() }

        btnGetOtp.setOnClickListener {
            // Nothing is sent until checkForMobile accepts the field; the error is shown on the
            // field itself.
            if (!AppCommonMethods.checkForMobile(etForgotMobile)) {
                etForgotMobile.requestFocus()
                etForgotMobile.error = "Please enter valid mobile number"
            } else {
                getForgotOtp(etForgotMobile.text.toString())
            }
        }

        // The checks run in order and stop at the first failure, so only one field shows an error
        // at a time.
        btnResetPassword.setOnClickListener {
            if (etForgotOtp.text.toString().isEmpty()) {
                etForgotOtp.requestFocus()
                etForgotOtp.error = "Please enter OTP"
            } else if (etNewPassword.text.toString().isEmpty()) {
                etNewPassword.requestFocus()
                etNewPassword.error = "Please enter new password"
            } else if (etConfirmPassword.text.toString() != etNewPassword.text.toString()) {
                etConfirmPassword.requestFocus()
                etConfirmPassword.error = "Passwords do not match"
            } else {
                // The mobile comes from the field, which the OTP reply has disabled, so it is the
                // number the OTP went to.
                forgotPassword(etForgotMobile.text.toString(), etForgotOtp.text.toString(), etNewPassword.text.toString())
            }
        }
    }

    private fun getForgotOtp(mobile: String) {
        // The spinner shows only when a request is sent; with no network only a toast appears.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            pbForgotPassword.visibility = View.VISIBLE
            AppApiCalls(this, GETFORGOTOTP, this).getForgotOtp(mobile)
        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    private fun forgotPassword(mobile: String, otp: String, password: String) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            pbForgotPassword.visibility = View.VISIBLE
            AppApiCalls(this, FORGOT_PASS, this).forgotPassword(mobile, otp, password)
        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * The spinner is hidden before parsing. A reply that is not JSON, or lacks status or message,
     * makes the JSON calls throw.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GETFORGOTOTP) {
            pbForgotPassword.visibility = View.GONE
            Log.e(GETFORGOTOTP, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            toast(this, jsonObject.getString("message"))
            // This uses contains, not equality, so any status text with "true" inside it counts as
            // success.
            if (status.contains("true")) {
                // Locking the mobile field keeps the reset tied to the number that received the
                // OTP.
                etForgotMobile.isEnabled = false
                llResetPassword.visibility = View.VISIBLE
                etForgotOtp.requestFocus()
            }
        }
        if (flag == FORGOT_PASS) {
            pbForgotPassword.visibility = View.GONE
            Log.e(FORGOT_PASS, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            toast(this, jsonObject.getString("message"))
            // On failure the screen stays open with the entered values, so the user can retry.
            if (status.contains("true")) {
                finish()
            }
        }
    }
}
