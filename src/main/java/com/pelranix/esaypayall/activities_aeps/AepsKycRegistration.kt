/*
 * Collects an Aadhaar number and a mobile number for AEPS KYC registration and starts
 * MantraDeviceActivity with them. The same environment checks run first, then the user record is
 * read back from AppPrefs. The submit listener validates the Aadhaar field and then the mobile
 * field, stopping at the first failure, and sends the customer id with both values and the flag
 * "Register".
 */
package com.pelranix.esaypayall.activities_aeps

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_aeps.aepsfinger.MantraDeviceActivity
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

class AepsKycRegistration : AppCompatActivity() {

    /**
     * Must be assigned before the submit listener runs, because the listener reads cus_id from it.
     */
    lateinit var  userModel:UserModel;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_kyc_registration)

        val usbChecker = UsbDebuggingChecker()
        usbChecker.checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()


        val toolbar = findViewById<Toolbar>(R.id.custToolbar)

        val iv= toolbar.findViewById<ImageView>(R.id.ivBackBtn)
        iv.setOnClickListener{
            onBackPressed()
        }




        val gson = Gson()

        val json: String? = AppPrefs.getStringPref("userModel", this)
        // The stored JSON under "userModel" is parsed here, so cus_id reflects whichever user
        // record was last saved under that key.
        userModel = gson.fromJson(json, UserModel::class.java)



        val intent = getIntent()
        val extras = intent.extras


        findViewById<Button>(R.id.btnRegSubmit).setOnClickListener {

            // A value passes once it has at least 12 characters. For example, "12345678901" fails
            // and "123456789012" passes. On failure the field gets focus and an error.
            if(!(findViewById<EditText>(R.id.etRegAepsAadharNO).text.toString().length>=12) || findViewById<EditText>(R.id.etRegAepsAadharNO).text.isNullOrEmpty()){
                findViewById<EditText>(R.id.etRegAepsAadharNO).requestFocus()
                findViewById<EditText>(R.id.etRegAepsAadharNO).setError("Invalid Aadhar Number");
                return@setOnClickListener
            }
            if(!AppCommonMethods.checkForMobile(findViewById<EditText>(R.id.etRegAepsMobileNumber))){
                findViewById<EditText>(R.id.etRegAepsMobileNumber).requestFocus()
                findViewById<EditText>(R.id.etRegAepsMobileNumber).setError("Invalid Mobile");
                return@setOnClickListener
            }
            val bundle  = Bundle()
            bundle.putString("cus_id", userModel.cus_id);
            // Writes the customer id to the debug log under the tag "check" before the bundle is
            // completed.
            Log.d("check",userModel.cus_id);
            bundle.putString("aadhar_no",findViewById<EditText>(R.id.etRegAepsAadharNO).text.toString());
            bundle.putString("mobile_no",findViewById<EditText>(R.id.etRegAepsMobileNumber).text.toString());
            // "Register" is the flag value MantraDeviceActivity receives from this screen. The
            // other three keys match the authentication screen's.
            bundle.putString("flag","Register");
            val intent: Intent = Intent(this,MantraDeviceActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)





        }
    }
}
