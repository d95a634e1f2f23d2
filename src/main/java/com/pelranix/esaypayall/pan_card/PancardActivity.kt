/*
 * Collects a new PAN application form, validates it, turns the spinner choices into codes and
 * sends it through AppApiCalls. The reply comes back in onAPICallCompleteListner tagged with
 * NEW_PAN_APPLICATION. On success it opens PancardWebviewActivity with the returned url and
 * encdate; otherwise it shows the server's message. USB debugging, root and proxy checks run in
 * onCreate and again in every onResume. userModel is loaded from preferences in onCreate and
 * supplies the customer id for each submission.
 */
package com.pelranix.esaypayall.pan_card

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner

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

class PancardActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Passed to AppApiCalls as the request flag and compared in the callback, so only this
     * request's response is handled.
     */
    private val NEW_PAN_APPLICATION = "NEW_PAN_APPLICATION"
    /**
     * encdate and url are assigned only on a SUCCESS response; title and pan_card_mode only on a
     * submit that passes validation.
     */
    lateinit var encdate : String
    lateinit var url : String
    lateinit var title : String
    lateinit var pan_card_mode : String
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pancard)

        /*ROOT Detection*/
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", this)
        // Deserialized from the JSON stored under "userModel"; its cus_id is sent with each
        // application.
        userModel = gson.fromJson<UserModel>(json, UserModel::class.java)

        val custToolbar = findViewById<View>(R.id.custToolbar) as Toolbar
        val ivBackBtn = custToolbar.findViewById<View>(R.id.ivBackBtn) as ImageView
        ivBackBtn.setOnClickListener { v -> onBackPressed() }

        findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            // Validation stops at the first failure: an empty last name first, then the email.
            // That field gets focus and an error message. First and middle names are not checked.
            if(findViewById<EditText>(R.id.etLastName).text.toString().isEmpty()){
                findViewById<EditText>(R.id.etLastName).requestFocus()
                findViewById<EditText>(R.id.etLastName).error = "Invalid Last Name"
            }else if(!AppCommonMethods.checkForEmail(findViewById(R.id.etEmail))){
                findViewById<EditText>(R.id.etEmail).requestFocus()
                findViewById<EditText>(R.id.etEmail).error = "Invalid Email"
            }else{
                // Title code: exactly "Mr/Shri" maps to "1", and any other selection maps to "2".
                if(findViewById<Spinner>(R.id.spinnerTitle).selectedItem == "Mr/Shri"){
                    title = "1"
                }else{
                    title = "2"
                }
                // Mode code: "Physical Pan" maps to "P", and anything else maps to "E", the
                // electronic mode.
                if(findViewById<Spinner>(R.id.spinnerMode).selectedItem == "Physical Pan"){
                    pan_card_mode = "P"
                }else{
                    pan_card_mode = "E"
                }

                // Gender is sent as the selected spinner text unchanged. The email string is the
                // same one that passed checkForEmail above.
                newPanApplication(userModel.cus_id,title,findViewById<EditText>(R.id.etFirstName).text.toString(),findViewById<EditText>(R.id.etMiddleName).text.toString(),findViewById<EditText>(R.id.etLastName).text.toString(),pan_card_mode,findViewById<Spinner>(R.id.spinnerGender).selectedItem.toString(),findViewById<EditText>(R.id.etEmail).text.toString())
            }
        }
    }

    private fun newPanApplication(cus_id: String?,user_title:String,firstname:String,middlename:String,lastname:String,pan_mode:String,user_gender:String,email:String){
        // The progress bar is shown before the network check. It is hidden again in
        // onAPICallCompleteListner when this request's response arrives, or right away offline.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        // Without a network, no request is made, so the spinner is hidden here and no callback
        // follows.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, NEW_PAN_APPLICATION, this)
            mAPIcall.newPanApplication(cus_id, user_title, firstname, middlename, lastname, pan_mode, user_gender, email)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            val err = getString(R.string.error_internet)
            toast(err)
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // equals on a nullable String gives false for a null flag, so null or other flags are
        // ignored.
        if (flag.equals(NEW_PAN_APPLICATION)) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e(NEW_PAN_APPLICATION,result)
            // A reply that is not valid JSON, or that lacks a key read with getString or
            // getJSONObject, throws a JSONException here.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status)
            // The outer check is a case-sensitive substring match, so "true" passes. The nested
            // result.status must then equal "SUCCESS" ignoring case, for example "success".
            if (status.contains("true")) {

                val status = jsonObject.getJSONObject("result").getString("status")
                if(status.equals("SUCCESS",true)){
                    url = jsonObject.getJSONObject("result").getString("url")
                    encdate = jsonObject.getJSONObject("result").getString("encdate")

                    // url and encdate travel to the web view screen as extras under the keys "url"
                    // and "encdate".
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    bundle.putString("encdate", encdate)
                    val intent = Intent(this, PancardWebviewActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    // Only writes a log line; navigation uses the intent above.
                    Log.e("URL","https://payments.example/api_callback/proceedToPanApplicationApp?encdata="+encdate+"&url="+url)

                }else{
                    val message2 = jsonObject.getJSONObject("result").getString("message")
                    toast(message2)
                }
            }
            else{
                // A failed outer status still expects a result object with a message; if it is
                // absent, a JSONException is thrown.
                val message2 = jsonObject.getJSONObject("result").getString("message")
                toast(message2)
            }
        }
    }

    /**
     * Tries to start Chrome's launcher activity by explicit component with the URL as data. If
     * that component is not found, it falls back to a plain ACTION_VIEW intent and lets the system
     * choose a handler.
     */
    private fun gotoChrome(url:String){
        try{
            val i = Intent(Intent.ACTION_MAIN)
            i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"))
            i.addCategory(Intent.CATEGORY_LAUNCHER)
            i.data = Uri.parse(url)
            startActivity(i)
        }catch (e: ActivityNotFoundException){
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(i)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Repeats the USB debugging check only for results that come back with request code 123.
        if(requestCode == 123){
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Device checks run again each time the screen returns to the foreground, not only at
     * creation.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
