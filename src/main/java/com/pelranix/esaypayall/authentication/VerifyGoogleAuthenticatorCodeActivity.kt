/*
 * Screen where the user enters an authenticator code after login. onCreate loads the saved
 * UserModel from JSON in AppPrefs, and both onCreate and onResume start a ProxyChecker. The Verify
 * button checks that at least six characters were entered, then sends the customer id and code to
 * the server. The callback reads the status field: on success it stores isLogin and opens the
 * dashboard, and otherwise it shows the server's message.
 */
package com.pelranix.esaypayall.authentication

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONException
import org.json.JSONObject
import pl.droidsonroids.gif.GifTextView

class VerifyGoogleAuthenticatorCodeActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    private val GOOGLE_AUTHENTICATOR="GOOGLE_AUTHENTICATOR"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_google_authenticator_code)
        val usbDebuggingChecker =UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        // The checker is held only in a local variable, so this activity never calls stopChecking
        // on it; onResume starts another instance.
        val mProxyChecker = ProxyChecker(this)
        mProxyChecker.startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // userModel must be set here before any button click, because it is lateinit and is read
        // in the click handler.
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<TextView>(R.id.btnVerify).setOnClickListener {
            //  validate fields before login
            val etTotp = findViewById<EditText>(R.id.etTotp)
            // Empty input or input shorter than six characters shows an error; for example "12345"
            // is rejected, while "123456" or longer is sent as typed.
            if (!etTotp.text.toString().isEmpty()) {
                if (etTotp.text.length >= 6)
                {
                    googleAuthenticator(userModel.cus_id,etTotp.text.toString())
                }
                else{
                    etTotp.requestFocus()
                    etTotp.error = "Invalid OTP"
                }
            } else {
                etTotp.requestFocus()
                etTotp.error = "Invalid OTP"
            }
        }
    }

    fun googleAuthenticator(cus_id:String,currentCode:String){
        // The progress indicator is shown before the request and hidden on every outcome: at once
        // when offline, or in the callback.
        findViewById<GifTextView>(R.id.progress_bar).visibility=View.VISIBLE
        val mCommonMethods= AppCommonMethods(this)
        if(mCommonMethods.isNetworkAvailable()) {
            val mAPIcall= AppApiCalls(this,GOOGLE_AUTHENTICATOR,this)
            mAPIcall.googleAuthenticator(cus_id,currentCode)
        }
        else{
            findViewById<GifTextView>(R.id.progress_bar).visibility=View.GONE
            toast(this,"No Internet Connection")
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The flag must equal the one passed to AppApiCalls in googleAuthenticator, so other
        // callbacks are ignored.
        if (flag.equals(GOOGLE_AUTHENTICATOR)) {
            Log.e(GOOGLE_AUTHENTICATOR,result)
            // JSONObject and getString throw JSONException when the reply isn't JSON or lacks
            // "status" or "message"; @Throws declares this.
            val jsonObject = JSONObject(result)
            val status= jsonObject.getString("status")
            Log.e("status",status)

            // Case-sensitive substring test, so "true" passes and "True" does not.
            if(status.contains("true")){

                findViewById<GifTextView>(R.id.progress_bar).visibility=View.GONE
                // With isLogin stored, the splash screen next time sends the user to fingerprint
                // or the dashboard.
                AppPrefs.putBooleanPref("isLogin",true,this)
                val intent= Intent(this,DashboardActivity::class.java)
                startActivity(intent)
                finish()
            }
            else{
                findViewById<GifTextView>(R.id.progress_bar).visibility=View.GONE

                toast(this,jsonObject.getString("message"))
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 123 is the request code UsbDebuggingChecker uses when it opens developer settings.
        if (requestCode == 123) {
            val usbDebuggingChecker =UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }
    /**
     * Repeats the checks and starts a new ProxyChecker each time the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        val usbDebuggingChecker =UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        val mProxyChecker = ProxyChecker(this)
        mProxyChecker.startChecking()
    }
}
