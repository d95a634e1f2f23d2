/*
 * Runs a Micro ATM balance enquiry or cash withdrawal for the cus_id and merchant login id passed
 * in the intent extras. A radio group picks the type and shows the amount field only for a
 * withdrawal. Proceed checks the mobile number, plus the amount when withdrawing, and then makes a
 * single API call whose reply arrives in onAPICallCompleteListner. A successful reply shows the
 * server message in a dialog that closes the screen, while a failure is toasted and the form stays
 * for another try.
 */
package com.pelranix.esaypayall.microatm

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

import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Micro ATM balance enquiry or cash withdrawal for the merchant login given in the extras.
 */
class MicroAtmActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Passed to AppApiCalls and matched in onAPICallCompleteListner to recognise the transaction
     * reply.
     */
    private val MICRO_ATM_TRANSACTION = "MICRO_ATM_TRANSACTION"
    /**
     * Both ids come from the extras and are sent as they are; each stays "" when its extra is
     * absent.
     */
    var cus_id = ""
    var merchantLoginId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_micro_atm)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // With no extras at all, both ids keep their empty defaults.
        intent.extras?.let {
            cus_id = it.getString("cus_id") ?: ""
            merchantLoginId = it.getString("aeps_merchantLoginId") ?: ""
        }
        // The merchant login id is shown so the user can see which login the transaction runs
        // under.
        findViewById<TextView>(R.id.tvMerchantLoginId).text = "Merchant Login Id : $merchantLoginId"

        // Only the withdrawal button shows the amount field; any other choice hides it.
        findViewById<RadioGroup>(R.id.rgMicroAtmType).setOnCheckedChangeListener { _, checkedId ->
            findViewById<EditText>(R.id.etMatmAmount).visibility =
                if (checkedId == R.id.rbMatmWithdrawal) View.VISIBLE else View.GONE
        }

        findViewById<Button>(R.id.btnMatmProceed).setOnClickListener {
            val etMobile = findViewById<EditText>(R.id.etMatmMobile)
            val etAmount = findViewById<EditText>(R.id.etMatmAmount)
            // True only when the withdrawal button is checked; any other button, or none, means a
            // balance enquiry.
            val withdrawal =
                findViewById<RadioGroup>(R.id.rgMicroAtmType).checkedRadioButtonId == R.id.rbMatmWithdrawal
            // The mobile number is validated by AppCommonMethods.checkForMobile before the amount
            // is looked at.
            if (!AppCommonMethods.checkForMobile(etMobile)) {
                etMobile.requestFocus()
                etMobile.error = "Invalid Mobile"
            } else if (withdrawal && (etAmount.text.toString().toIntOrNull() ?: 0) <= 0) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else {
                // A withdrawal of 500 sends ("CW", "500", mobile); a balance enquiry sends ("BE",
                // "0", mobile) and ignores any text left in the hidden amount field.
                microAtmTransaction(
                    if (withdrawal) "CW" else "BE",
                    if (withdrawal) etAmount.text.toString() else "0",
                    etMobile.text.toString()
                )
            }
        }
    }

    private fun microAtmTransaction(transaction_type: String, amount: String, mobile: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The button is disabled only when a request is actually sent, so the offline branch
            // leaves it usable; the reply handler enables it again.
            findViewById<Button>(R.id.btnMatmProceed).isEnabled = false
            val mAPIcall = AppApiCalls(this, MICRO_ATM_TRANSACTION, this)
            mAPIcall.microAtmTransaction(cus_id, merchantLoginId, transaction_type, amount, mobile)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == MICRO_ATM_TRANSACTION) {
            Log.e(MICRO_ATM_TRANSACTION, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // The spinner is hidden and the button enabled again before the reply is parsed,
            // whatever the outcome.
            findViewById<Button>(R.id.btnMatmProceed).isEnabled = true
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            // Success opens a non-cancelable dialog whose OK closes the screen; a failure only
            // toasts the message.
            if (status.contains("true")) {
                val builder1 = AlertDialog.Builder(this)
                builder1.setTitle("Transaction Status")
                builder1.setMessage(message)
                builder1.setCancelable(false)
                builder1.setPositiveButton("OK") { dialog, _ ->
                    dialog.cancel()
                    finish()
                }
                builder1.create().show()
            } else {
                toast(message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 123 the USB debugging check runs again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        // The device checks run again each time the screen returns to the foreground.
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
