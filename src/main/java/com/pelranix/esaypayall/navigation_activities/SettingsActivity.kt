/*
 * Shows a settings screen with three toggles: voice alerts and fingerprint are stored only as
 * local boolean preferences, while the authenticator toggle is kept on the server. The user record
 * stored as JSON supplies cus_id, which is used to request the current authenticator status. The
 * authenticator switch is wired up only once that status response arrives. After that, each toggle
 * sends a change request, and a failed or offline change flips the switch back through
 * revertAuthenticatorSwitch. Both server responses come back through onAPICallCompleteListner,
 * which tells them apart by the flag string, and the device checks run in onCreate and again on
 * every resume.
 */
package com.pelranix.esaypayall.navigation_activities

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.GoogleAuthenticatorActivity
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_settings.*

import org.json.JSONException
import org.json.JSONObject

class SettingsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var dialog: Dialog
    lateinit var userModel: UserModel
    /**
     * The annotation makes the JVM getter for this property compile as getDeviceId_2 instead of
     * getDeviceId.
     */
    @get:JvmName("getDeviceId_2")
    var deviceId = ""
    var deviceNameDet = ""
    /**
     * Together with the next constant, this flag is passed to AppApiCalls and compared in
     * onAPICallCompleteListner to tell which request a response belongs to.
     */
    private val GET_GOOGLE_AUTHENTICATION_STATUS = "GET_GOOGLE_AUTHENTICATION_STATUS"
    private val CHANGE_GOOGLE_AUTHENTICATION_STATUS = "CHANGE_GOOGLE_AUTHENTICATION_STATUS"
    /**
     * It is true only inside revertAuthenticatorSwitch, so the switch listener ignores that
     * programmatic change instead of sending another change request.
     */
    private var isRevertingAuthenticator = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getColor with a theme argument needs API 23, so on Lollipop up to API 22 only the flag
        // is set and the status bar colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimary, theme)
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_settings)

        // Security checks: USB debugging, root and proxy
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this@SettingsActivity)

        val proxyChecker = ProxyChecker(this@SettingsActivity)
        proxyChecker.startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this@SettingsActivity)
        // The parsed user model is needed for cus_id, which both authenticator requests send.
        val obj = gson.fromJson(json,UserModel::class.java)
        userModel = obj

        deviceId = AppCommonMethods.getDeviceId(this@SettingsActivity)
        deviceNameDet = AppCommonMethods.getDeviceName()

        val custToolbar = findViewById<Toolbar>(R.id.custToolbar)

        val ivMenu = custToolbar.findViewById<ImageView>(R.id.ivBackBtn)

        ivMenu.setOnClickListener {
            onBackPressed()
        }

        // Until this request's response arrives, switchAuthenticator has no listener, so toggling
        // it before then sends nothing to the server.
        getGoogleAuthenticationStatus(userModel.cus_id)


        var isVoiceMailEnabled = AppPrefs.getBooleanPref("is_voice_setting_on",this@SettingsActivity)
        // The saved state is applied before the listener is attached below, so restoring it does
        // not write the preference again.
        if(isVoiceMailEnabled){
            switchAudioEnabled.isChecked = isVoiceMailEnabled
            ivSound.setBackgroundResource(R.drawable.shape_alert_on)
        }else{
            ivSound.setBackgroundResource(R.drawable.shape_alert_off)
            switchAudioEnabled.isChecked = isVoiceMailEnabled
        }

        switchAudioEnabled.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                ivSound.setBackgroundResource(R.drawable.shape_alert_on)
                AppPrefs.putBooleanPref("is_voice_setting_on" ,true,this@SettingsActivity)
            }else{
                AppPrefs.putBooleanPref("is_voice_setting_on" ,false,this@SettingsActivity)
                ivSound.setBackgroundResource(R.drawable.shape_alert_off)
            }
        }

        var isFingerEnabled = AppPrefs.getBooleanPref("isFingerPrintEnabled",this@SettingsActivity)
        // As with the voice switch, the stored value is applied before the listener exists, so
        // nothing is saved on startup.
        if(isFingerEnabled){
            switchFingerEnabled.isChecked = isFingerEnabled
            ivFingerprint.setBackgroundResource(R.drawable.shape_alert_on)
        }else{
            ivFingerprint.setBackgroundResource(R.drawable.shape_alert_off)
            switchFingerEnabled.isChecked = isFingerEnabled
        }
        switchFingerEnabled.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                ivFingerprint.setBackgroundResource(R.drawable.shape_alert_on)
                AppPrefs.putBooleanPref("isFingerPrintEnabled" ,true,this@SettingsActivity)
            }else{
                ivFingerprint.setBackgroundResource(R.drawable.shape_alert_off)
                AppPrefs.putBooleanPref("isFingerPrintEnabled" ,false,this@SettingsActivity)
            }
        }

        btnSecretCode.setOnClickListener {
            val intent = Intent(this@SettingsActivity, GoogleAuthenticatorActivity::class.java)
            startActivity(intent)
        }


    }

    private fun getGoogleAuthenticationStatus(cus_id:String) {
        // The spinner is hidden either in the offline branch here or when the response is handled.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@SettingsActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@SettingsActivity,GET_GOOGLE_AUTHENTICATION_STATUS,this@SettingsActivity)
            mAPIcall.getGoogleAuthenticationStatus(cus_id)
        } else {
            progress_bar.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    private fun changeGoogleAuthenticationStatus(cus_id:String,status:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@SettingsActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@SettingsActivity,CHANGE_GOOGLE_AUTHENTICATION_STATUS,this@SettingsActivity)
            mAPIcall.changeGoogleAuthenticationStatus(cus_id,status)
        } else {
            progress_bar.visibility = View.GONE
            // The switch listener has already flipped the switch and its icon, so being offline
            // must restore the previous state.
            revertAuthenticatorSwitch()
            toast(getString(R.string.error_internet))
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Because the flag is a nullable String, equals returns false for null and neither branch
        // runs.
        if(flag.equals(GET_GOOGLE_AUTHENTICATION_STATUS)){
            progress_bar.visibility = View.GONE
            Log.e("GET_GOOGLE_AUTH_STATUS",result)
            val loginObj = JSONObject(result)
            val status = loginObj.getString("status")
            Log.e("status",status)
            // This is a substring test, so any status value containing "true" counts as success.
            if (status.contains("true")) {
                val google_auth_status = loginObj.getString("google_authentication_status")
                // Only the string "1" means enabled; any other value shows the switch as off.
                if(google_auth_status.equals("1")){
                    // Setting isChecked here happens before the listener is attached, so showing
                    // the server state does not trigger a change request.
                    switchAuthenticator.isChecked = true
                    ivAuthenticator.setBackgroundResource(R.drawable.shape_alert_on)
                }else{
                    ivAuthenticator.setBackgroundResource(R.drawable.shape_alert_off)
                    switchAuthenticator.isChecked = false
                }
                // Each successful status response installs this listener, replacing any earlier
                // one.
                switchAuthenticator.setOnCheckedChangeListener { _, isChecked ->
                    if (isRevertingAuthenticator) return@setOnCheckedChangeListener
                    if(isChecked){
                        ivAuthenticator.setBackgroundResource(R.drawable.shape_alert_on)
                        // The icon is updated before the server confirms the change. A failed
                        // response reverts it.
                        changeGoogleAuthenticationStatus(userModel.cus_id,"1")
                    }else{
                        ivAuthenticator.setBackgroundResource(R.drawable.shape_alert_off)
                        changeGoogleAuthenticationStatus(userModel.cus_id,"0")
                    }
                }
            } else {
                progress_bar.visibility = View.GONE
            }
        }
        if(flag.equals(CHANGE_GOOGLE_AUTHENTICATION_STATUS)){
            progress_bar.visibility = View.GONE
            Log.e("CHANGE_GOOGLE_AUTH_STAT",result)
            val loginObj = JSONObject(result)
            val status = loginObj.getString("status")
            Log.e("status",status)
            // On success, the switch and icon already show the new state, so only a confirmation
            // is shown.
            if (status.contains("true")) {
                toast("Status Changed Successfully")
            } else {
                progress_bar.visibility = View.GONE
                // If the server rejects the change, for example a request to turn it on with "1",
                // the switch goes back to off and the icon shows the off drawable.
                revertAuthenticatorSwitch()
            }
        }

    }

    /**
     * The switch is flipped back to its state before the toggle, and the icon is worked out from
     * that restored state. The guard flag stops the listener from sending a request for this
     * change.
     */
    private fun revertAuthenticatorSwitch() {
        isRevertingAuthenticator = true
        switchAuthenticator.isChecked = !switchAuthenticator.isChecked
        ivAuthenticator.setBackgroundResource(
            if (switchAuthenticator.isChecked) R.drawable.shape_alert_on else R.drawable.shape_alert_off)
        isRevertingAuthenticator = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            // Check if USB debugging is still enabled
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }
    override fun onResume() {
        super.onResume()

        // These checks repeat on every resume, so on first launch they run twice, once from
        // onCreate and once here.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this@SettingsActivity)
        val proxyChecker = ProxyChecker(this@SettingsActivity)
        proxyChecker.startChecking()

    }
}
