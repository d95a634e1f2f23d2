/*
 * Loads the user's downline list, or a search result, into a ListView, and a tapped row becomes
 * selectedUser. A transfer then moves through a chain of steps: validate the input, confirm in a
 * dialog, enter a PIN, verify the PIN, run the same-transfer check, make the transfer, and show a
 * status dialog that closes the screen. Each network reply arrives in onAPICallCompleteListner,
 * which starts the next step on success. The transfer button is disabled when the PIN is submitted
 * and is enabled again on every failure or when the transfer reply arrives.
 */
package com.pelranix.esaypayall.fund_services

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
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
import com.pelranix.esaypayall.model.UserListModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Moves wallet balance to a downline user. A transfer runs in order: confirm, PIN check, the
 * same-transfer check, then the transfer itself.
 */
class TransferFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * cus_id identifies the sender in the list, search and transfer calls; cus_mobile is sent for
     * PIN verification.
     */
    lateinit var userModel: UserModel
    /**
     * Built anew by each confirmPin call.
     */
    lateinit var dialog: Dialog
    /**
     * The flags below route each API reply to its branch in onAPICallCompleteListner.
     */
    private val USER_LIST = "USER_LIST"
    private val USER_SEARCH = "USER_SEARCH"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val CHECKSAME_FUNDTRANSFER = "CHECKSAME_FUNDTRANSFER"
    private val FUND_TRANSFER = "FUND_TRANSFER"
    /**
     * Rows of lvUsers are built from this list in the same order, so a clicked row's position
     * indexes straight into it.
     */
    var userList: ArrayList<UserListModel> = ArrayList()
    /**
     * Null until a row is tapped, and reset to null on every list or search reply, because old
     * positions no longer match the new rows.
     */
    var selectedUser: UserListModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_funds)

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // The tapped position indexes userList directly, which relies on the adapter having been
        // built from it.
        findViewById<ListView>(R.id.lvUsers).setOnItemClickListener { _, _, position, _ ->
            selectedUser = userList[position]
            findViewById<TextView>(R.id.tvSelectedUser).text =
                "Transfer to: " + userList[position].cus_name + " (" + userList[position].cus_mobile + ")"
        }

        findViewById<Button>(R.id.btnSearchUser).setOnClickListener {
            val search = findViewById<EditText>(R.id.etSearchUser).text.toString().trim()
            // A search that is blank after trimming reloads the full list instead.
            if (search.isEmpty()) {
                getUserList()
            } else {
                userSearch(search)
            }
        }

        findViewById<Button>(R.id.btnTransferFunds).setOnClickListener {
            val etAmount = findViewById<EditText>(R.id.etTransferAmount)
            if (selectedUser == null) {
                toast("Please Select User")
            } else if ((etAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0.0) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else {
                // Nothing is sent yet; the chain starts from the confirm dialog.
                showConfirmDialog()
            }
        }

        // The list loads once on open; later reloads come from the search button.
        getUserList()
    }

    /**
     * The reply arrives in onAPICallCompleteListner under the user-list flag.
     */
    private fun getUserList() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, USER_LIST, this)
            mAPIcall.getUserList(userModel.cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * The reply arrives under the search flag and is parsed by the same branch as the full list.
     */
    private fun userSearch(search: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, USER_SEARCH, this)
            mAPIcall.userSearch(userModel.cus_id, search)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    private fun showConfirmDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Confirm")
        // The message shows the amount exactly as typed, alongside the selected user's name and
        // mobile.
        builder1.setMessage(
            "Transfer " + getString(R.string.Rupee) + findViewById<EditText>(R.id.etTransferAmount).text +
                " to " + selectedUser!!.cus_name + " (" + selectedUser!!.cus_mobile + ")?"
        )
        builder1.setCancelable(false)
        // OK moves on to the PIN dialog; Cancel ends the chain with nothing sent.
        builder1.setPositiveButton("OK") { di, _ ->
            di.cancel()
            confirmPin()
        }
        builder1.setNegativeButton("Cancel") { di, _ -> di.cancel() }
        builder1.create().show()
    }

    private fun confirmPin() {
        // The dialog is not cancelable, so only its Cancel or Confirm closes it.
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        // Opens the soft keyboard together with the focused PIN field.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            val pin = dialog.findViewById<EditText>(R.id.etPin).text.toString()
            // An empty PIN keeps the dialog open; any non-empty PIN is sent for verification.
            if (pin.isEmpty()) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            } else {
                dialog.dismiss()
                // From here the button stays disabled through the whole chain; every failure
                // branch below enables it again.
                findViewById<Button>(R.id.btnTransferFunds).isEnabled = false
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                if (AppCommonMethods(this).isNetworkAvailable()) {
                    val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, this)
                    // The PIN is verified against the logged-in user's mobile, not their cus_id.
                    mAPIcall.verifyPin(userModel.cus_mobile, pin)
                } else {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
                    toast(getString(R.string.error_internet))
                }
            }
        }
        dialog.show()
    }

    /**
     * Runs only after the PIN reply succeeds, and sends the sender id, receiver id and amount
     * text.
     */
    private fun checkSameFundTransfer() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CHECKSAME_FUNDTRANSFER, this)
            mAPIcall.checkSameFundTransfer(
                userModel.cus_id,
                selectedUser!!.cus_id,
                findViewById<EditText>(R.id.etTransferAmount).text.toString()
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Runs only after the same-transfer check succeeds, and adds the device id and device name to
     * the request.
     */
    private fun fundTransfer() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, FUND_TRANSFER, this)
            mAPIcall.fundTransfer(
                userModel.cus_id,
                selectedUser!!.cus_id,
                findViewById<EditText>(R.id.etTransferAmount).text.toString(),
                AppCommonMethods.getDeviceId(this),
                AppCommonMethods.getDeviceName()
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * The dialog is not cancelable, and OK closes the screen.
     */
    private fun showStatusDialog(message: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage(message)
        builder1.setCancelable(false)
        builder1.setPositiveButton("OK") { di, _ ->
            di.cancel()
            finish()
        }
        builder1.create().show()
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The list and search replies share one parse; the adapter is rebuilt even on failure, so
        // a failed reply shows an empty list.
        if (flag == USER_LIST || flag == USER_SEARCH) {
            Log.e(flag, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            userList.clear()
            // The selection and its label are cleared before parsing, so no earlier user can be
            // transferred to by mistake.
            selectedUser = null
            findViewById<TextView>(R.id.tvSelectedUser).text = ""
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                val users = jsonObject.getJSONArray("result")
                for (i in 0 until users.length()) {
                    userList.add(Gson().fromJson(users.getJSONObject(i).toString(), UserListModel::class.java))
                }
            } else {
                toast(jsonObject.getString("message"))
            }
            // Each row reads "cus_name (cus_mobile)", in userList order.
            findViewById<ListView>(R.id.lvUsers).adapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                userList.map { it.cus_name + " (" + it.cus_mobile + ")" }
            )
        }
        if (flag == CONFIRMPIN_API) {
            Log.e(CONFIRMPIN_API, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            if (jsonObject.getString("status").contains("true")) {
                // A verified PIN starts the same-transfer check.
                checkSameFundTransfer()
            } else {
                findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
                toast(jsonObject.getString("message"))
            }
        }
        if (flag == CHECKSAME_FUNDTRANSFER) {
            Log.e(CHECKSAME_FUNDTRANSFER, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            if (jsonObject.getString("status").contains("true")) {
                // A passed check starts the actual transfer.
                fundTransfer()
            } else {
                findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
                toast(jsonObject.getString("message"))
            }
        }
        if (flag == FUND_TRANSFER) {
            Log.e(FUND_TRANSFER, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // The button is enabled again whether the transfer succeeded or failed.
            findViewById<Button>(R.id.btnTransferFunds).isEnabled = true
            val jsonObject = JSONObject(result)
            if (jsonObject.getString("status").contains("true")) {
                // The amount is cleared on success before the status dialog opens.
                findViewById<EditText>(R.id.etTransferAmount).setText("")
                showStatusDialog(jsonObject.getString("message"))
            } else {
                toast(jsonObject.getString("message"))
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
