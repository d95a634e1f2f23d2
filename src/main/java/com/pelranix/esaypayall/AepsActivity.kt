/*
 * Collects the Aadhaar and mobile number for AEPS registration with a chosen bank and hands them
 * to MantraDeviceActivity for fingerprint capture. onCreate parses the stored UserModel JSON,
 * reads the Aadhaar number and bank from the launching intent, fills in both fields and puts the
 * bank name in the title. The submit button checks the two fields in order and stops at the first
 * failure. Only when both pass does it start MantraDeviceActivity with the customer id, the
 * entered values, the bank and the flag "register".
 */
package com.pelranix.esaypayall

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.pelranix.esaypayall.activities_aeps.aepsfinger.MantraDeviceActivity
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import kotlinx.android.synthetic.main.activity_aeps.*

class AepsActivity: AppCompatActivity() {

    lateinit var userModel: UserModel
    private val AEPS_KYC_REG = "AEPS_KYC_REG"

    var pidData = ""
    lateinit var cus_adharno: String
    var bank = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps)
        var gson = Gson()
        var user = AppPrefs.getStringPref("userModel", this)
        // A UserModel JSON must already be saved under "userModel", because cus_mobile and cus_id
        // are read from this object below.
        userModel = gson.fromJson(user, UserModel::class.java) //Converting the string into UserModel

        ivBackBtn_.setOnClickListener {
            onBackPressed()
        }

        // The launching intent must carry extras, because cus_adharno is only set inside this
        // block and is read right after it.
        intent.extras?.let {
            val txtPidData: String = "${it.getString("txtPidData")}"
            pidData = txtPidData
            cus_adharno = "${it.getString("cus_adharno")}"
            bank = "${it.getString("paysprint_bank")}"
        }

        etAepsAadharNo2.setText(cus_adharno)
        etAepsMobileNumber2.setText(userModel.cus_mobile)


        tv_title_reg.text = "AEPS Registration ( ${bank.uppercase()} )"
        btnSubmit.setOnClickListener {

            // Any value shorter than 12 characters is rejected; for example, 11 digits shows the
            // error, while longer values pass this check unchanged.
            if (etAepsAadharNo2.text.toString().length < 12 || etAepsAadharNo2.text.isNullOrEmpty()) {
                etAepsAadharNo2.requestFocus()
                etAepsAadharNo2.error = "Invalid Aadhar Number"
            } else if (!AppCommonMethods.checkForMobile(etAepsMobileNumber2)) {
                etAepsMobileNumber2.requestFocus()
                etAepsMobileNumber2.error = "Invalid Mobile"
            } else {
                var bundle: Bundle = Bundle()
                bundle.putString("cus_id", userModel.cus_id)
                bundle.putString("aadhar_no", etAepsAadharNo2.text.toString())
                bundle.putString("mobile", etAepsMobileNumber2.text.toString())
                bundle.putString("bank", bank)
                // The flag "register" is the one extra that differs from AepsRegistrationActivity,
                // which sends "auth".
                bundle.putString("flag", "register")
                val intent = Intent(this, MantraDeviceActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }


        }

    }

}
