/*
 * Runs the login screen. On start it saves the device name and id, runs the USB-debugging, root
 * and proxy checks, and sends three background requests: signup, captcha and the FCM token fetch.
 * Every server reply comes back through onAPICallCompleteListner, which tells them apart by the
 * flag string given to each AppApiCalls instance and hides the shared progress bar. A login tap
 * checks the mobile, password and captcha fields, makes a six-digit code and sends it along with
 * the captcha word from the earlier captcha reply. A successful reply saves the user and token,
 * then opens either the authenticator check or the dashboard.
 */
package com.pelranix.esaypayall.authentication

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.layout_dialog_confirmotp.*
import org.json.JSONObject
import java.security.SecureRandom

/**
 * Registers itself as the listener for every AppApiCalls request, so all network replies arrive in
 * onAPICallCompleteListner.
 */
class LoginActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Assigned only in confirmOtp, so it is uninitialised until that method runs.
     */
    lateinit var dialog: Dialog
    var dialogBuilder: AlertDialog? = null
    var editText: EditText? = null
    /**
     * Set again on each accepted login tap, just before loginApi is called.
     */
    private lateinit var otp: String
    lateinit var userModel: UserModel
    /**
     * Used both as the request flag in updatefcmtoken and as the branch key in the reply callback,
     * so the two always match.
     */
    val FIREBASE_TOKEN_API: String = "FIREBASE_TOKEN_API"
    private val VERIFY_MOBILE: String = "VERIFY_MOBILE"
    /**
     * Stays empty until the FCM token task succeeds; a login reply that arrives before then sends
     * the empty value to updatefcmtoken.
     */
    var refreshedToken: String = ""
    /**
     * Filled from the "word" field of a successful CAPTCHA_API reply and sent with each login so
     * the server can compare it with the user's input; it is empty until that reply arrives.
     */
    var captcha_word: String = ""
    private val REQUEST_USB_DEBUGGING_SETTINGS = 123

    @RequiresApi(Build.VERSION_CODES.R)
    @SuppressLint("CommitPrefEdits", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView so the window flags and bar colours are in place when the
        // layout is first drawn.
        backGroundColor()
        setContentView(R.layout.activity_login)

        // Saved on every start so the values are in prefs before any request runs; a successful
        // login writes them again.
        AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(), this)
        AppPrefs.putStringPref("deviceId", AppCommonMethods.getDeviceId(this), this)

        val debuggingChecker = UsbDebuggingChecker()
        debuggingChecker.checkUsbDebuggingStatus(this) // Check USB debugging status

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        // Check for a proxy when the activity starts
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
        // Each of these requests shows the shared progress bar, and its reply hides it again; with
        // no network, each one hides it and shows a toast instead.
        signupApi()
        createCaptcha()
        // Written unconditionally on every launch of this screen.
        AppPrefs.putBooleanPref("IS_FIRST_TIME_USER",true,this)

        // Asynchronous: the token lands in refreshedToken whenever the task completes. On failure
        // it is only logged, and the field keeps its previous value.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            refreshedToken = task.result
        }
        btnLogin.setOnClickListener {
            // Checks run in order and stop at the first failure, which gets focus and an inline
            // error: mobile, then an empty password, then a captcha that must be exactly six
            // characters (for example "ab12" is rejected).
            if (!AppCommonMethods.checkForMobile(etLoginMobile)) {
                etLoginMobile.requestFocus()
                etLoginMobile.error = getString(R.string.error_mobile_number)
            } else {
                if (etLoginPassword.text.toString().isEmpty()) {
                    etLoginPassword.requestFocus()
                    etLoginPassword.error = getString(R.string.error_password)
                } else {
                    if (etCaptcha.text.toString().isNotEmpty() && etCaptcha.text.toString().length == 6) {
                        val r = SecureRandom();
                        // nextInt(999999) returns 0 to 999998, and %06d pads it to six digits; for
                        // example 4217 becomes "004217".
                        otp = String.format("%06d", r.nextInt(999999));
                        val mobile = etLoginMobile.text.toString()
                        val password = etLoginPassword.text.toString()
                        var deviceId = AppCommonMethods.getDeviceId(this)
                        var deviceNameDet = AppCommonMethods.getDeviceName()
                        // Sends the captcha the user typed together with captcha_word, leaving the
                        // comparison to the server.
                        loginApi(mobile, password, deviceId, deviceNameDet, otp,etCaptcha.text.toString(),captcha_word)

                    } else {
                        etCaptcha.requestFocus()
                        etCaptcha.error = getString(R.string.error_captcha)
                    }
                }
            }
        }
        tvForgotPassword.setOnClickListener {
            val intent = Intent(this, ForgotPassword::class.java)
            startActivity(intent)
        }

    }


    /**
     * Shows the progress bar first; the LOGIN_API branch of the callback hides it when the reply
     * arrives, and the else branch hides it when there is no network.
     */
    private fun loginApi(mobile: String, password: String, deviceId: String, deviceNameDet: String, otp: String,user_input : String,captcha_word : String) {
        progress_bar_l.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "LOGIN_API", this)
            mAPIcall.login(mobile, password, deviceId, deviceNameDet, otp,user_input,captcha_word)
        } else {
            progress_bar_l.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    private fun signupApi() {
        progress_bar_l.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "SIGNUP_API", this)
            mAPIcall.signup()
        } else {
            progress_bar_l.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    private fun createCaptcha() {
        progress_bar_l.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "CAPTCHA_API", this)
            mAPIcall.createCaptcha()
        } else {
            progress_bar_l.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Any status string that contains "true" counts as success, not only an exact "true".
        if (flag == "LOGIN_API") {
            progress_bar_l.visibility = View.GONE
            val jObject =
                JSONObject(result)
            val status = jObject.getString("status")
            val message = jObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)

            if (status.contains("true")) {
                AppPrefs.putIntegerPref("NOTIFICATION_COUNT", 0, this)
                val token = jObject.getString("token")
                val detail = jObject.getJSONArray("result")
                // Each element overwrites userModel, so the last entry in "result" is the one
                // kept.
                for (i in 0 until detail.length()) {
                    val notifyObjJson = detail.getJSONObject(i)
                    userModel = Gson().fromJson(notifyObjJson.toString(), UserModel::class.java)
                }
                // Sends the customer id with whatever FCM token has arrived by now; its reply is
                // handled in the FIREBASE_TOKEN_API branch below.
                updatefcmtoken(userModel.cus_id, refreshedToken)
                val gson = Gson()
                // Stored as JSON under "userModel" so other screens can rebuild the user with
                // Gson.
                val json = gson.toJson(userModel)
                AppPrefs.putStringPref("userModel", json, this)

                var google_authentication_status = ""
                // Reads the array under the key "0"; the last element's flag wins, and an empty
                // array leaves the status empty, which leads to the dashboard branch.
                val apikeyarray = jObject.getJSONArray("0")
                for (i in 0 until apikeyarray.length()) {
                    val noti = apikeyarray.getJSONObject(i)
                     google_authentication_status =
                        noti.getString("google_authentication_status")
                }

                // With the authenticator enabled, the token and device data are saved but isLogin
                // is not set, and this activity stays on the back stack under the verification
                // screen.
                if (google_authentication_status == "1") {
                    AppPrefs.putStringPref("token", token, this)
                    AppPrefs.putStringPref("deviceId",  AppCommonMethods.getDeviceId(this), this)
                    AppPrefs.putStringPref("deviceName", AppCommonMethods.getDeviceName(), this)

                    val intent = Intent(this, VerifyGoogleAuthenticatorCodeActivity::class.java)
                    startActivity(intent)
                } else {

                    // Only this path marks the session as logged in before opening the dashboard.
                    AppPrefs.putBooleanPref("isLogin", true, this)
                    AppPrefs.putStringPref("token", token, this)
                    AppPrefs.putStringPref("deviceId",  AppCommonMethods.getDeviceId(this ), this)
                    AppPrefs.putStringPref("deviceName",AppCommonMethods.getDeviceName() , this)

                    val intent = Intent(this, DashboardActivity::class.java)
                    startActivity(intent)
                    finish() // Destroy Activity
                }
            } else {
                toast(this, message.trim())
            }
        }
        if (flag == "SIGNUP_API") {
            progress_bar_l.visibility = View.GONE
            Log.e("SIGNUP_API", result)
            val jObject =
                JSONObject(result)
            val status = jObject.getString("status")
            val message = jObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)

            if (status.contains("true")) {
                // The register button gets its click listener only after a successful signup
                // reply; until then, or after a failure, tapping it does nothing.
                btnRegister.setOnClickListener {
                    val intent = Intent(this, RegisterActivity::class.java)
                    startActivity(intent)
                }
            } else {
                toast(this, message.trim())
            }
        }
        if (flag == "CAPTCHA_API") {
            progress_bar_l.visibility = View.GONE
            Log.e("CAPTCHA_API", result)
            val jObject =
                JSONObject(result)
            val status = jObject.getString("status")

            Log.e("status", status)

            if (status.contains("true")) {
                // Glide loads the image from the "image" value in the reply, while the matching
                // "word" is kept in memory for the next login.
                Glide.with(this).load(jObject.getString("image")).into(ivCaptcha)
                ivRefresh.visibility = View.VISIBLE
                captcha_word = jObject.getString("word")
                // The refresh icon is shown only after a successful captcha and hidden as soon as
                // it is tapped, which stops repeat requests until the next captcha reply shows it
                // again.
                ivRefresh.setOnClickListener{
                    createCaptcha()
                    ivRefresh.visibility = View.GONE
                }
            }
        }

        if (flag == FIREBASE_TOKEN_API) {
            progress_bar_l.visibility = View.GONE
            Log.e(FIREBASE_TOKEN_API, result)
            val jObject =
                JSONObject(result)
            val status = jObject.getString("status")
            val message = jObject.getString("message")
            Log.e("status", status)
            Log.e("message", message)

            // Both outcomes show the server message; the status only reaches the log.
            if (status.contains("true")) {
                toast(this, message.trim())
            } else {
                toast(this, message.trim())
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity also closes the activities below this one in the same task, so back
        // leaves the app instead of returning to an earlier screen.
        finish()
        finishAffinity()
    }

    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    fun confirmOtp(otp: String, userModel: UserModel, token: String, mobile: String) {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmotp)
        dialog.etOtp.requestFocus()
        dialog.tvDialogCancel.setOnClickListener {
            dialog.dismiss()
        }
        // Asks for the soft keyboard to show along with the dialog, since etOtp already has focus.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.tvConfirmOtp.setOnClickListener {
            if (dialog.etOtp.text.toString() != otp) {
                dialog.etOtp.requestFocus()
                dialog.etOtp.error = "Please Enter Valid OTP"
            } else {
                dialog.dismiss()

            }
        }
        dialog.show()
    }

    private fun updatefcmtoken(cusId: String, token: String) {
        progress_bar_l.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, FIREBASE_TOKEN_API, this)
            mAPIcall.updatefcmtoken(cusId, token)
        } else {
            progress_bar_l.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    @SuppressLint("ResourceType")
    fun backGroundColor() {
        // The light status bar flag needs API 23 and makes the status bar icons dark over the
        // login status bar colour.
        if (Build.VERSION.SDK_INT >= 23) { // If the user's Android SDK version is Marshmallow or above..
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // Make the status bar icons dark.
        }

        // This flag is needed for the status and navigation bar colours set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        window.statusBarColor =
            resources.getColor(R.color.login_status_bar)
        window.navigationBarColor =  ContextCompat.getColor(this, android.R.color.transparent); // Set the navigation bar color to transparent.
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the debugging check again when the user returns from the screen started with this
        // request code.
        if (requestCode == REQUEST_USB_DEBUGGING_SETTINGS) {
            // Check USB debugging status again
            val debuggingChecker = UsbDebuggingChecker()
            debuggingChecker.checkUsbDebuggingStatus(this)
        }
    }
    /**
     * Runs the same three checks as onCreate each time the screen comes to the front, so on first
     * launch they run twice: once in onCreate and once here.
     */
    override fun onResume() {
        super.onResume()

        // Check for USB debugging status when the activity is resumed
        val debuggingChecker = UsbDebuggingChecker()
        debuggingChecker.checkUsbDebuggingStatus(this)

        // Check for root status when the activity is resumed
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        // Check for a proxy when the activity resumes
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }


}
