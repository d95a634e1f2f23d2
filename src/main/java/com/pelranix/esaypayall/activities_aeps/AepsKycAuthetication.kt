/*
 * Collects an Aadhaar number and a mobile number for AEPS authentication and passes them to
 * MantraDeviceActivity. onCreate runs the USB debugging, root and proxy checks, wires the back
 * button, restores the saved UserModel and installs the submit handler. That handler launches the
 * next screen only after both fields pass validation.
 */
package com.pelranix.esaypayall.activities_aeps

import android.content.Intent
import android.os.Bundle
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

class AepsKycAuthetication : AppCompatActivity() {

    /**
     * Set in onCreate before the submit listener exists, so a click can always read cus_id from
     * it.
     */
    lateinit var  userModel: UserModel;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_authentication)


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
        // Gson parses the JSON stored under the key "userModel" into a UserModel.
        userModel = gson.fromJson(json, UserModel::class.java)



        val intent = getIntent()
        val extras = intent.extras


        val btnSubmit: Button =findViewById(R.id.btnSubmit)
        btnSubmit.setOnClickListener{

            // Text shorter than 12 characters is rejected. For example, 11 characters fails and 12
            // or more passes, since only length is tested here.
            if(!(findViewById<EditText>(R.id.etAepsAadharNotrasaction).text.toString().length>=12) || findViewById<EditText>(R.id.etAepsAadharNotrasaction).text.isNullOrEmpty()){
                findViewById<EditText>(R.id.etAepsAadharNotrasaction).requestFocus()
                findViewById<EditText>(R.id.etAepsAadharNotrasaction).setError("Invalid Aadhar Number");
                return@setOnClickListener
            }
            // AppCommonMethods.checkForMobile decides validity. A false result marks the field and
            // returns, so nothing is launched.
            if(!AppCommonMethods.checkForMobile(findViewById<EditText>(R.id.etAepsMobileNumbertransaction))){
                findViewById<EditText>(R.id.etAepsMobileNumbertransaction).requestFocus()
                findViewById<EditText>(R.id.etAepsMobileNumbertransaction).setError("Invalid Mobile");
                return@setOnClickListener
            }

            val bundle  = Bundle()
            bundle.putString("cus_id", userModel.cus_id);
            bundle.putString("aadhar_no",findViewById<EditText>(R.id.etAepsAadharNotrasaction).text.toString());
            bundle.putString("mobile_no",findViewById<EditText>(R.id.etAepsMobileNumbertransaction).text.toString());
            // The flag value "authenticate" is what separates this request from the registration
            // screen's, which sends the same keys.
            bundle.putString("flag","authenticate");
            val intent1: Intent = Intent(this,MantraDeviceActivity::class.java)
            intent1.putExtras(bundle)
            startActivity(intent1)





        }
    }
}
