/*
 * Collects the inputs for an AEPS request and hands them to the fingerprint screen. On create it
 * runs the device checks, reads the user from preferences, prefills the Aadhaar number and starts
 * loading the AEPS bank list. The reply fills bankList, which the bank field offers in a dialog.
 * Proceed checks the bank, Aadhaar, mobile, amount and the merchant-authentication mark, then
 * passes everything, with a transaction code, to MantraDeviceActivity. The same device checks run
 * again on every resume.
 */
package com.pelranix.esaypayall.activities_aeps

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_aeps.aepsfinger.AepsBankModel
import com.pelranix.esaypayall.activities_aeps.aepsfinger.MantraDeviceActivity
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * AEPS balance enquiry, cash withdrawal and mini statement through the bank given in the "bank"
 * extra ("bank2"/"bank3"). The fingerprint capture and the request itself happen in
 * MantraDeviceActivity.
 */
class AepsTransactionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    /**
     * Tag for the bank-list request; the listener reacts only to replies that carry it.
     */
    private val AEPS_BANK_LIST = "AEPS_BANK_LIST"
    var bankList: ArrayList<AepsBankModel> = ArrayList()
    /**
     * Set only by picking a dialog entry; while it is null, Proceed stops at the first check.
     */
    var selectedBank: AepsBankModel? = null
    /**
     * The "bank" extra, forwarded unchanged to the fingerprint screen.
     */
    var bank = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_aeps_transaction)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // The user is stored as JSON in preferences; its cus_id goes with the request.
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)
        intent.extras?.let {
            bank = it.getString("bank") ?: ""
            findViewById<EditText>(R.id.etAepsAadharNo).setText(it.getString("cus_adharno") ?: "")
        }

        // The amount field is shown only for cash withdrawal and hidden for the other two types.
        findViewById<RadioGroup>(R.id.rgAepsTransactionType).setOnCheckedChangeListener { _, checkedId ->
            findViewById<EditText>(R.id.etAepsAmount).visibility =
                if (checkedId == R.id.rbCashWithdrawal) View.VISIBLE else View.GONE
        }

        // If no banks are loaded yet, the tap retries the fetch. The dialog does not open by
        // itself when the reply arrives, so a second tap is needed.
        findViewById<TextView>(R.id.tvAepsBank).setOnClickListener {
            if (bankList.isEmpty()) {
                bankListAeps()
            } else {
                showBankDialog()
            }
        }

        findViewById<Button>(R.id.btnAepsProceed).setOnClickListener {
            proceed()
        }

        bankListAeps()
    }

    private fun bankListAeps() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, AEPS_BANK_LIST, this)
            mAPIcall.bankListAeps()
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    private fun showBankDialog() {
        // Names are listed in bankList order, so the tapped index maps straight back to the same
        // model.
        val names = bankList.map { it.bankName }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("Select Bank")
            .setItems(names) { _, which ->
                selectedBank = bankList[which]
                findViewById<TextView>(R.id.tvAepsBank).text = bankList[which].bankName
            }
            .show()
    }

    private fun proceed() {
        val etAadhar = findViewById<EditText>(R.id.etAepsAadharNo)
        val etMobile = findViewById<EditText>(R.id.etAepsMobileNo)
        val etAmount = findViewById<EditText>(R.id.etAepsAmount)
        val checkedId = findViewById<RadioGroup>(R.id.rgAepsTransactionType).checkedRadioButtonId
        // When no button is checked the id is -1, which falls through to "BE".
        val transactionType = when (checkedId) {
            R.id.rbCashWithdrawal -> "CW"
            R.id.rbMiniStatement -> "MS"
            else -> "BE"
        }
        if (selectedBank == null) {
            toast("Please Select Bank")
        } else if (etAadhar.text.toString().length != 12) {
            etAadhar.requestFocus()
            etAadhar.error = "Invalid Aadhar Number"
        } else if (!AppCommonMethods.checkForMobile(etMobile)) {
            etMobile.requestFocus()
            etMobile.error = "Invalid Mobile"
        } else if (transactionType == "CW" && (etAmount.text.toString().toIntOrNull() ?: 0) <= 0) {
            etAmount.requestFocus()
            etAmount.error = "Invalid Amount"
        } else if (AppPrefs.getStringPref("TEMP_AEPS_MERCHANT_AUTH", this) != "true") {
            // The dashboard clears this mark on every start; a merchant authentication sets it.
            toast("Please complete the merchant authentication first")
            // Sends the user to the merchant-authentication screen; Proceed must be pressed again
            // afterwards.
            startActivity(Intent(this, AepsKycAuthetication::class.java))
        } else {
            val bundle = Bundle()
            bundle.putString("cus_id", userModel.cus_id)
            bundle.putString("aadhar_no", etAadhar.text.toString())
            bundle.putString("mobile", etMobile.text.toString())
            bundle.putString("bank", bank)
            bundle.putString("flag", "transaction")
            bundle.putString("bank_iin", selectedBank!!.iinno)
            bundle.putString("transaction_type", transactionType)
            // Only a withdrawal sends the typed amount; the other types send "0".
            bundle.putString("amount", if (transactionType == "CW") etAmount.text.toString() else "0")
            val intent = Intent(this, MantraDeviceActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_BANK_LIST) {
            Log.e(AEPS_BANK_LIST, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // Cleared before parsing, so a failed reply leaves the list empty and the next tap on
            // the bank field fetches again.
            bankList.clear()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                val banks = jsonObject.getJSONArray("result")
                for (i in 0 until banks.length()) {
                    bankList.add(Gson().fromJson(banks.getJSONObject(i).toString(), AepsBankModel::class.java))
                }
            } else {
                toast(jsonObject.getString("message"))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * The checks repeat on resume, so they also apply after returning from another app or screen.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
