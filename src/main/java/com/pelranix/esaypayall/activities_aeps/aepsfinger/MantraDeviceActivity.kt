/*
 * Runs one fingerprint-backed request. onCreate reads the caller's extras into fields and titles
 * the screen by flag. Capture fires the RD capture intent, and onActivityResult checks the
 * returned PID block; on a good capture, submit picks the API call by flag. Every reply arrives in
 * onAPICallCompleteListner. On failure the screen stays open so the user can capture again. On
 * success a dialog appears whose OK closes the screen, and a successful merchant authentication
 * also stores the mark that AepsTransactionActivity requires.
 */
package com.pelranix.esaypayall.activities_aeps.aepsfinger

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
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
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Captures a fingerprint through the RD service's capture intent, then sends the PID data with
 * the request its caller asks for in the "flag" extra:
 * "register" / "auth" (AEPS bank registration / authentication), "Register" (e-KYC),
 * "authenticate" (merchant authentication) or "transaction" (an AEPS transaction).
 */
class MantraDeviceActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Request code used to recognise the capture result in onActivityResult.
     */
    private val RD_CAPTURE = 1001
    /**
     * Sent unchanged with every capture as the PidOptions XML.
     */
    private val PID_OPTIONS = "<?xml version=\"1.0\"?><PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" " +
        "iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" env=\"P\" />" +
        "<CustOpts><Param name=\"mantrakey\" value=\"\" /></CustOpts></PidOptions>"
    /**
     * The tags below label each request kind and come back as the flag in the listener, where only
     * AEPS_TRANSACTION and AEPS_MERCHANT_AUTH get special handling.
     */
    private val AEPS_KYC_REGISTRATION = "AEPS_KYC_REGISTRATION"
    private val AEPS_KYC_AUTHENTICATION = "AEPS_KYC_AUTHENTICATION"
    private val EKYC = "EKYC"
    private val AEPS_MERCHANT_AUTH = "AEPS_MERCHANT_AUTH"
    private val AEPS_TRANSACTION = "AEPS_TRANSACTION"
    var cus_id = ""
    var aadhar_no = ""
    var mobile = ""
    var bank = ""
    var flag = ""
    var bank_iin = ""
    var transaction_type = ""
    var amount = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mantra_device)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // The bank screens send "mobile", the KYC screens "mobile_no".
        intent.extras?.let {
            cus_id = it.getString("cus_id") ?: ""
            aadhar_no = it.getString("aadhar_no") ?: ""
            mobile = it.getString("mobile") ?: it.getString("mobile_no") ?: ""
            bank = it.getString("bank") ?: ""
            flag = it.getString("flag") ?: ""
            bank_iin = it.getString("bank_iin") ?: ""
            transaction_type = it.getString("transaction_type") ?: ""
            amount = it.getString("amount") ?: ""
        }

        // Flag matching is case-sensitive, so "register" and "Register" lead to different
        // requests. An empty or unknown flag is treated as a transaction, both here and in submit.
        findViewById<TextView>(R.id.tvCaptureTitle).text = when (flag) {
            "register" -> "AEPS Registration ( ${bank.uppercase()} )"
            "auth" -> "AEPS Authentication ( ${bank.uppercase()} )"
            "Register" -> "AEPS e-KYC"
            "authenticate" -> "Merchant Authentication"
            else -> "AEPS Transaction"
        }
        findViewById<TextView>(R.id.tvCaptureAadhar).text = "Aadhaar : $aadhar_no"

        findViewById<Button>(R.id.btnCapture).setOnClickListener {
            capture()
        }
    }

    private fun capture() {
        // This is an implicit intent, so any installed app that handles the action can answer. If
        // none is installed, the catch below keeps the screen open and shows a toast.
        val intent = Intent("in.gov.uidai.rdservice.fp.CAPTURE")
        intent.putExtra("PID_OPTIONS", PID_OPTIONS)
        try {
            startActivityForResult(intent, RD_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            toast("RD Service is not installed")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
        // Results for other request codes end here after the USB check above.
        if (requestCode != RD_CAPTURE) {
            return
        }
        val pidData = data?.getStringExtra("PID_DATA")
        // A cancelled capture, or one that returns no PID_DATA, stops here without calling the
        // server.
        if (resultCode != RESULT_OK || pidData.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvCaptureStatus).text = "Fingerprint not captured"
            return
        }
        // The PID block's <Resp errCode="0" .../> means a good capture; errInfo says why otherwise.
        val errCode = Regex("errCode=\"([^\"]*)\"").find(pidData)?.groupValues?.get(1)
        if (errCode != "0") {
            val errInfo = Regex("errInfo=\"([^\"]*)\"").find(pidData)?.groupValues?.get(1)
            // Shows the device's errInfo text when present, otherwise a fixed message.
            findViewById<TextView>(R.id.tvCaptureStatus).text = errInfo ?: "Fingerprint not captured"
            return
        }
        findViewById<TextView>(R.id.tvCaptureStatus).text = "Fingerprint captured"
        submit(pidData)
    }

    private fun submit(pidData: String) {
        // The progress bar is shown before the network check, so the offline path has to hide it
        // again.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (!AppCommonMethods(this).isNetworkAvailable()) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
            return
        }
        // Each flag sends only the fields its request uses. Only the transaction adds bank IIN,
        // type, amount, device id and device name.
        when (flag) {
            "register" -> AppApiCalls(this, AEPS_KYC_REGISTRATION, this)
                .aepsKycRegistration(cus_id, aadhar_no, mobile, bank, pidData)
            "auth" -> AppApiCalls(this, AEPS_KYC_AUTHENTICATION, this)
                .aepsKycAuthentication(cus_id, aadhar_no, mobile, bank, pidData)
            "Register" -> AppApiCalls(this, EKYC, this)
                .ekycSubmit(cus_id, aadhar_no, mobile, pidData)
            "authenticate" -> AppApiCalls(this, AEPS_MERCHANT_AUTH, this)
                .aepsMerchantAuth(cus_id, aadhar_no, mobile, pidData)
            else -> AppApiCalls(this, AEPS_TRANSACTION, this)
                .aepsTransaction(
                    cus_id, aadhar_no, mobile, bank, bank_iin, transaction_type, amount, pidData,
                    AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName()
                )
        }
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it also finishes this screen,
     * returning to the caller.
     */
    private fun showStatusDialog(title: String, message: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle(title)
        builder1.setMessage(message)
        builder1.setCancelable(false)
        builder1.setPositiveButton("OK") { dialog, _ ->
            dialog.cancel()
            finish()
        }
        builder1.create().show()
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.e(flag, result)
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        val jsonObject = JSONObject(result)
        val status = jsonObject.getString("status")
        val message = jsonObject.getString("message")
        // On failure the message shows in the status line and as a toast. The screen stays open so
        // Capture can be pressed again.
        if (!status.contains("true")) {
            findViewById<TextView>(R.id.tvCaptureStatus).text = message
            toast(message)
            return
        }
        if (flag == AEPS_TRANSACTION) {
            // The outer status says the request went through; the nested result tells the
            // transaction's own status and figures.
            val res = jsonObject.getJSONObject("result")
            var text = "Status : " + res.getString("status") + "\n" + res.getString("message")
            // optString gives "" for a missing key, so each line appears only when the reply
            // contains it. For example, status "SUCCESS", message "Done", amount "500" and no
            // balance or RRN give "Status : SUCCESS", "Done", then "Amount : " with the Rupee
            // string and 500.
            if (res.optString("amount").isNotEmpty()) {
                text += "\nAmount : " + getString(R.string.Rupee) + " " + res.getString("amount")
            }
            if (res.optString("balanceamount").isNotEmpty()) {
                text += "\nBalance : " + getString(R.string.Rupee) + " " + res.getString("balanceamount")
            }
            if (res.optString("bankrrn").isNotEmpty()) {
                text += "\nBank RRN : " + res.getString("bankrrn")
            }
            // Adds one line per entry, with date, type, amount and narration separated by two
            // spaces; if there is no array, nothing is added.
            val statement = res.optJSONArray("ministatement")
            if (statement != null) {
                for (i in 0 until statement.length()) {
                    val line = statement.getJSONObject(i)
                    text += "\n" + line.getString("date") + "  " + line.getString("txnType") + "  " +
                        line.getString("amount") + "  " + line.getString("narration")
                }
            }
            showStatusDialog("Transaction Status", text)
        } else {
            if (flag == AEPS_MERCHANT_AUTH) {
                // This is the preference AepsTransactionActivity compares with "true" before
                // allowing a transaction.
                AppPrefs.putStringPref("TEMP_AEPS_MERCHANT_AUTH", "true", this)
            }
            showStatusDialog("Request Status", message)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
