/*
 * Sends profile, PIN and password requests, each tagged with a flag constant, through callApi, and
 * routes every reply through one callback. GET_PROFILE replies are handled first and return early.
 * Every other reply toasts the server message, and on success resets its own input fields. After a
 * PIN or password change succeeds, the callback calls getProfile again. The OTP field and reset
 * button appear only after a successful GETPINOTP reply, and they are hidden again after a PIN
 * change or reset.
 */
package com.pelranix.esaypayall.user_profile

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_profile.*
import org.json.JSONObject

/**
 * Shows the user's profile and changes the PIN (with the current PIN, or with an OTP when it is
 * forgotten) and the password. The profile reply is the user object, so it is stored as
 * "userModel" again; after a change it is fetched anew, which keeps the stored PIN and password
 * that other screens send in step.
 */
class ProfileActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * These strings are both the flags given to AppApiCalls and the values the callback compares
     * against. A reply matches only if the same constant was sent.
     */
    private val GET_PROFILE = "GET_PROFILE"
    private val CHANGE_PIN = "CHANGE_PIN"
    private val GETPINOTP = "GETPINOTP"
    private val FORGETPIN = "FORGETPIN"
    private val CHANGE_PASWORD = "CHANGE_PASWORD"
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // The stored model supplies cus_id until the GET_PROFILE reply replaces it.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        ivBackBtn.setOnClickListener { onBackPressed() }

        getProfile()

        // Both fields only need to be non-empty. There is no length or format check here.
        btnChangePin.setOnClickListener {
            if (etOldPin.text.toString().isEmpty()) {
                etOldPin.requestFocus()
                etOldPin.error = "Please Enter Pin"
            } else if (etNewPin.text.toString().isEmpty()) {
                etNewPin.requestFocus()
                etNewPin.error = "Please Enter New Pin"
            } else {
                callApi(CHANGE_PIN) { it.changePin(userModel.cus_id, etOldPin.text.toString(), etNewPin.text.toString()) }
            }
        }

        tvForgotPin.setOnClickListener {
            // Only asks for an OTP. The OTP field appears once this request succeeds.
            callApi(GETPINOTP) { it.getPinOtp(userModel.cus_id) }
        }

        // etNewPin is shared with the change-PIN form, so one new-PIN field serves both paths.
        btnResetPin.setOnClickListener {
            if (etPinOtp.text.toString().isEmpty()) {
                etPinOtp.requestFocus()
                etPinOtp.error = "Please enter OTP"
            } else if (etNewPin.text.toString().isEmpty()) {
                etNewPin.requestFocus()
                etNewPin.error = "Please Enter New Pin"
            } else {
                callApi(FORGETPIN) { it.forgetPin(userModel.cus_id, etPinOtp.text.toString(), etNewPin.text.toString()) }
            }
        }

        btnChangePassword.setOnClickListener {
            if (etOldPassword.text.toString().isEmpty()) {
                etOldPassword.requestFocus()
                etOldPassword.error = "Please enter current password"
            } else if (etNewPassword.text.toString().isEmpty()) {
                etNewPassword.requestFocus()
                etNewPassword.error = "Please enter new password"
            } else if (etConfirmPassword.text.toString() != etNewPassword.text.toString()) {
                etConfirmPassword.requestFocus()
                etConfirmPassword.error = "Passwords do not match"
            } else {
                callApi(CHANGE_PASWORD) { it.changePassword(userModel.cus_id, etOldPassword.text.toString(), etNewPassword.text.toString()) }
            }
        }
    }

    private fun getProfile() {
        callApi(GET_PROFILE) { it.getProfile(userModel.cus_id) }
    }

    /**
     * With no network only a toast appears, and the progress bar is not shown.
     */
    private fun callApi(flag: String, request: (AppApiCalls) -> Unit) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            pbProfile.visibility = View.VISIBLE
            request(AppApiCalls(this, flag, this))
        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    /**
     * The progress bar is hidden for every reply. Only the flag is logged, not the reply body.
     * "status" must be present, or org.json throws.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        pbProfile.visibility = View.GONE
        Log.e(flag, "reply received")
        val jsonObject = JSONObject(result)
        val status = jsonObject.getString("status")
        if (flag == GET_PROFILE) {
            if (status.contains("true")) {
                val profile = jsonObject.getJSONObject("result")
                // The whole reply object replaces userModel and the stored pref; it is not merged
                // with the old model. Each tvProfile* getString throws if its key is missing.
                userModel = Gson().fromJson(profile.toString(), UserModel::class.java)
                AppPrefs.putStringPref("userModel", Gson().toJson(userModel), this)
                tvProfileName.text = profile.getString("cus_name")
                tvProfileMobile.text = profile.getString("cus_mobile")
                tvProfileEmail.text = profile.getString("cus_email")
                tvProfileType.text = profile.getString("cus_type")
            } else {
                toast(this, jsonObject.getString("message"))
            }
            return
        }
        // For every flag other than GET_PROFILE, the message is toasted whether the call succeeded
        // or failed.
        toast(this, jsonObject.getString("message"))
        if (status.contains("true")) {
            when (flag) {
                GETPINOTP -> {
                    etPinOtp.visibility = View.VISIBLE
                    btnResetPin.visibility = View.VISIBLE
                    etPinOtp.requestFocus()
                }
                // Clears every PIN field and hides the OTP row, so the next reset has to request a
                // new OTP.
                CHANGE_PIN, FORGETPIN -> {
                    etOldPin.setText("")
                    etNewPin.setText("")
                    etPinOtp.setText("")
                    etPinOtp.visibility = View.GONE
                    btnResetPin.visibility = View.GONE
                    getProfile()
                }
                CHANGE_PASWORD -> {
                    etOldPassword.setText("")
                    etNewPassword.setText("")
                    etConfirmPassword.setText("")
                    getProfile()
                }
            }
        }
    }
}
