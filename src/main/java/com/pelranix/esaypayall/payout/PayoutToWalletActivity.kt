/*
 * Shows the AEPS balance fetched in onCreate and sends a payout of the entered amount, with the
 * "payoutToWallet" type, the device id and the device name. Tapping the button runs the amount
 * check, then the confirm dialog, then disables the button and calls aepsPayout.
 * onAPICallCompleteListner tells the balance reply from the payout reply by the AEPS_BALANCE and
 * AEPS_PAYOUT flags. A successful payout leads through the status dialog to PayoutHistoryActivity
 * and closes this screen; a failed one leaves it open with the button enabled again.
 */
package com.pelranix.esaypayall.payout

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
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

/**
 * Moves money from the AEPS wallet to the main wallet.
 */
class PayoutToWalletActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    /**
     * These flags are given to AppApiCalls and returned with each reply; they must differ, since
     * the callback branches on them.
     */
    private val AEPS_BALANCE = "AEPS_BALANCE"
    private val AEPS_PAYOUT = "AEPS_PAYOUT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_to_wallet)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        findViewById<Button>(R.id.btnPayoutToWallet).setOnClickListener {
            val etAmount = findViewById<EditText>(R.id.etPayoutAmount)
            if ((etAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0.0) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else {
                showConfirmDialog(etAmount.text.toString())
            }
        }

        // The balance is loaded once per creation; it is not reloaded in onResume.
        aepsBalance()
    }

    private fun aepsBalance() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, AEPS_BALANCE, this)
            mAPIcall.getAepsBalance(userModel.cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    private fun aepsPayout(amount: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, AEPS_PAYOUT, this)
            mAPIcall.aepsPayout(
                userModel.cus_id, amount, "payoutToWallet",
                AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName()
            )
        } else {
            // Re-enables the button that the confirm dialog's OK disabled, since no reply will
            // arrive to do it.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            findViewById<Button>(R.id.btnPayoutToWallet).isEnabled = true
            toast(getString(R.string.error_internet))
        }
    }

    private fun showConfirmDialog(amount: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Confirm")
        builder1.setMessage("Amount : " + getString(R.string.Rupee) + amount)
        // The dialog is not cancelable, so only OK or Cancel close it; Cancel leaves the button
        // enabled, because the button is disabled only on OK.
        builder1.setCancelable(false)
        builder1.setPositiveButton("OK") { dialog, _ ->
            dialog.cancel()
            // The button is disabled before the request, so a second tap cannot send a second
            // payout while the first is pending.
            findViewById<Button>(R.id.btnPayoutToWallet).isEnabled = false
            aepsPayout(amount)
        }
        builder1.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
        builder1.create().show()
    }

    private fun showStatusDialog(message: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        // The amount is read from etPayoutAmount as it stands when this dialog opens.
        builder1.setMessage(
            "Amount : " + getString(R.string.Rupee) + findViewById<EditText>(R.id.etPayoutAmount).text +
                " \nStatus :" + message
        )
        builder1.setCancelable(false)
        builder1.setPositiveButton("OK") { dialog, _ ->
            dialog.cancel()
            // PayoutHistoryActivity is started and this screen is finished, so back does not
            // return to the sent form.
            startActivity(Intent(this, PayoutHistoryActivity::class.java))
            finish()
        }
        builder1.create().show()
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_BALANCE) {
            Log.e(AEPS_BALANCE, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            if (status.contains("true")) {
                findViewById<TextView>(R.id.tvAepsWalletBalance).text =
                    "AEPS Balance : " + getString(R.string.Rupee) + " " + jsonObject.getString("AEPSBalance")
            } else if (message == getString(R.string.error_expired_token)) {
                AppCommonMethods.logoutOnExpiredDialog(this)
            } else {
                toast(message)
            }
        }
        if (flag == AEPS_PAYOUT) {
            Log.e(AEPS_PAYOUT, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // The button is re-enabled for any payout reply; on success the status dialog then
            // leads away from this screen.
            findViewById<Button>(R.id.btnPayoutToWallet).isEnabled = true
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            if (status.contains("true")) {
                showStatusDialog(message)
            } else {
                // On failure the entered amount stays in the field, so the user can retry.
                toast(message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            // Request code 123 reruns only the USB debugging check.
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
