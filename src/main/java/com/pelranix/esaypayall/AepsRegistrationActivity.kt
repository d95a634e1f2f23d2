/*
 * Collects the Aadhaar and mobile number for AEPS authentication with a chosen bank and passes
 * them to MantraDeviceActivity for fingerprint capture. It follows the same steps as AepsActivity:
 * it first parses the stored UserModel JSON, then fills the fields and the title from the intent's
 * Aadhaar number and bank. The submit button is found by id rather than through a synthetic
 * property. It checks the Aadhaar length first and then the mobile number, and it launches the
 * device screen with flag "auth" only when both pass.
 */
package com.pelranix.esaypayall

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.pelranix.esaypayall.activities_aeps.aepsfinger.MantraDeviceActivity
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import kotlinx.android.synthetic.main.activity_aeps_registration.*

class AepsRegistrationActivity : AppCompatActivity() {

    lateinit var userModel: UserModel
    private val AEPS_KYC_REG = "AEPS_KYC_REG"

    var pidData = ""
    lateinit var cus_adharno: String
    var bank = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_registration)
        var gson = Gson()
        var user = AppPrefs.getStringPref("userModel", this)
        // This must succeed before the fields are filled, because cus_mobile, and later cus_id,
        // come from this object.
        userModel = gson.fromJson(user, UserModel::class.java) //Converting the string into UserModel

        ivBackBtn1.setOnClickListener {
            onBackPressed()
        }

         // Without extras, cus_adharno stays unset and reading it two lines down throws. A missing
         // key becomes the literal text "null" through the string template, so the title would
         // then show NULL for the bank.
         intent.extras?.let {
             val txtPidData: String = "${it.getString("txtPidData")}"
             pidData = txtPidData
             cus_adharno = "${it.getString("cus_adharno")}"
             bank = "${it.getString("paysprint_bank")}"
         }

        etAepsAadharNo1.setText(cus_adharno)
        etAepsMobileNumber1.setText(userModel.cus_mobile)

        tv_title.text = "AEPS Authentication ( ${bank.uppercase()} )"
        var saveBtn = findViewById<Button>(R.id.btnSubmit)
        saveBtn.setOnClickListener {

            // Twelve characters is the minimum: a 10-digit entry fails here, moves focus to the
            // field and shows the error, and the mobile check is not run.
            if (etAepsAadharNo1.text.toString().length < 12 || etAepsAadharNo1.text.isNullOrEmpty()) {
                etAepsAadharNo1.requestFocus()
                etAepsAadharNo1.error = "Invalid Aadhar Number"
            } else if (!AppCommonMethods.checkForMobile(etAepsMobileNumber1)) {
                etAepsMobileNumber1.requestFocus()
                etAepsMobileNumber1.error = "Invalid Mobile"
            } else {
                var bundle: Bundle = Bundle()
                bundle.putString("cus_id", userModel.cus_id)
                bundle.putString("aadhar_no", etAepsAadharNo1.text.toString())
                bundle.putString("mobile", etAepsMobileNumber1.text.toString())
                bundle.putString("bank", bank)
                // The value "auth" is what sets this request apart from the registration request
                // in AepsActivity.
                bundle.putString("flag", "auth")
                val intent = Intent(this, MantraDeviceActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }


        }

    }


}
