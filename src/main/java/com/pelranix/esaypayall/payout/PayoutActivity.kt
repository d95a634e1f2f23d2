/*
 * Lets a signed-in user send money to a chosen bank account through a chain of network calls, all
 * of which report back through one callback. The user model is rebuilt from preferences, and the
 * target account comes from the launching intent. The send button checks the amount and then asks
 * the server for a charge. The charge reply opens a confirm dialog, whose OK starts the payout
 * request, and the payout reply opens a status dialog that leads to the history screen. Each
 * request carries a flag string so onAPICallCompleteListner can route its reply, and the fields
 * charge, type and transfer_mode carry values between these steps.
 */
package com.pelranix.esaypayall.payout

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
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

class PayoutActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, AdapterView.OnItemSelectedListener {
    lateinit var userModel : UserModel
    /**
     * Assigned in onCreate from the "payoutAccountModel" intent extra and read by the confirm
     * dialog's OK handler, which fills the payout request with its bank name, account, IFSC, name
     * and beneid.
     */
    lateinit var payoutAccountModel : PayoutAccountModel
    lateinit var dialog : Dialog
    /**
     * These four flags are passed to each AppApiCalls instance and compared in
     * onAPICallCompleteListner to match a reply to its request, so their values must stay
     * distinct.
     */
    private val SEND_AEPS_PAYOUT = "SEND_AEPS_PAYOUT"
    private val GET_ACCOUNT_DETAILS = "GET_ACCOUNT_DETAILS"
    private val GET_AEPS_CHARGE = "GET_AEPS_CHARGE"
    private val UPDATE_AEPS_DETAILS = "UPDATE_AEPS_DETAILS"
    /**
     * Holds the charge string from the GET_AEPS_CHARGE reply; the status dialog reads this field
     * after the payout reply arrives.
     */
    var charge = ""
    /**
     * Empty until showConfirmDialog assigns it.
     */
    var type = ""
    /**
     * The spinner is built from this array and onItemSelected indexes it by position, so the two
     * always list the modes in the same order.
     */
    var mode = arrayOf("NEFT", "IMPS")
    /**
     * Sent as the payout type argument. It is seeded in onCreate from the spinner's first entry
     * and replaced on each selection.
     */
    var transfer_mode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout)

        // usb debugging
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        // root protection
        RootDetector(packageManager).showMessageIsRootApp(this)
        // proxy checker
        ProxyChecker(this).startChecking()

        // toolbar back button
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }

        // session manager
        var gson = Gson()
        // The user model is stored as a JSON string under "userModel" and rebuilt with Gson; its
        // cus_id keys every request this screen makes.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // The account details request is sent before the intent is read, and its reply is handled
        // later in the callback.
        getAccountDetails(userModel.cus_id)

        // selected payout account
        val bundle = intent.extras
        if (bundle != null) {
            val s1 = bundle.getSerializable("payoutAccountModel")
            // The extra must be a PayoutAccountModel for this cast to succeed.
            payoutAccountModel = s1 as PayoutAccountModel
        }

        // send payout
        findViewById<Button>(R.id.btnSendMoneyAeps).setOnClickListener {
            // The length check runs first and || short-circuits, so parseInt is never reached with
            // empty text. For example, "" or "0" puts an error on the field, while "500" goes on
            // to getCharge.
            if (findViewById<EditText>(R.id.etAmountPay).text.toString().length == 0 ||
                Integer.parseInt(findViewById<EditText>(R.id.etAmountPay).text.toString()) <= 0){
                findViewById<EditText>(R.id.etAmountPay).requestFocus()
                findViewById<EditText>(R.id.etAmountPay).error = "Invalid Amount"
            }else {
                // The amount is sent as the raw text of the field, not the parsed number.
                getCharge(userModel.cus_id, findViewById<EditText>(R.id.etAmountPay).text.toString())
            }
        }

        findViewById<Spinner>(R.id.spinner_type).onItemSelectedListener = this
        val ad = ArrayAdapter(this, R.layout.simple_spinner_dropdown, mode)
        findViewById<Spinner>(R.id.spinner_type).adapter = ad
        // Setting a non-empty adapter selects position 0, so transfer_mode starts as "NEFT" even
        // before onItemSelected fires.
        transfer_mode = findViewById<Spinner>(R.id.spinner_type).selectedItem.toString()
    }

    /**
     * Shows the progress bar and then either sends the request or hides the bar and toasts. On the
     * network path the bar stays visible until the GET_AEPS_CHARGE branch of the callback hides
     * it. The other request methods below follow the same pattern.
     */
    private fun getCharge(cus_id : String, amount : String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this@PayoutActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@PayoutActivity, GET_AEPS_CHARGE, this)
            mAPIcall.getAepsCharge(cus_id, amount)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this@PayoutActivity, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Forwards the account, amount, charge and transfer mode together with the fixed label
     * "payoutToBank" and the device id and name. The reply arrives under SEND_AEPS_PAYOUT.
     */
    private fun aepsPayout(cus_id : String, bank_name: String, account_number : String, ifsc_code : String,
                           account_holder_name : String, amount : String, charge : String, type : String,
    bene_id : String, deviceId: String, deviceName: String
    )
    {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if(AppCommonMethods(this@PayoutActivity).isNetworkAvailable()){
            val mAPIcall = AppApiCalls(this@PayoutActivity,SEND_AEPS_PAYOUT, this)
            mAPIcall.submitPayout(cus_id, bank_name, account_number, ifsc_code, account_holder_name,
                amount, charge, type, bene_id, "payoutToBank", deviceId, deviceName)
        }else{
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this@PayoutActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    private fun getAccountDetails(cus_id : String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this@PayoutActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@PayoutActivity, GET_ACCOUNT_DETAILS, this)
            mAPIcall.aepsPayountAccountDetails(cus_id)
        }else{
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this@PayoutActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * AppApiCalls.updateAepsBank takes its arguments in a different order (bank name, IFSC,
     * account number, holder name, cus_id), so the mapping here must be kept when either signature
     * changes.
     */
    private fun updateAepsBank(cus_id : String, bankName : String, bankAccountNumber : String, bankIfscCode : String,
                               bankAccountHolderName : String)
    {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if(AppCommonMethods(this@PayoutActivity).isNetworkAvailable()){
            val mAPIcall = AppApiCalls(this@PayoutActivity,UPDATE_AEPS_DETAILS, this)
            mAPIcall.updateAepsBank(bankName, bankIfscCode, bankAccountNumber, bankAccountHolderName, cus_id)
        }else{
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this@PayoutActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each branch parses result as a JSON object and treats a reply as successful when its
     * top-level "status" string contains "true". For example, "true" passes and "false" does not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == SEND_AEPS_PAYOUT){
            Log.e(SEND_AEPS_PAYOUT, result)
            val json = JSONObject(result)
            val status = json.getString("status")
            Log.e("status", status)

            if (status.contains("true")){
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                // On a success reply the inner result status is compared ignoring case, so
                // "success" and "SUCCESS" both open the status dialog with the inner message. Any
                // other value only toasts that message and the screen stays open.
                if (json.getJSONObject("result").getString("status").equals("SUCCESS", true)){
                    val statusc = json.getJSONObject("result").getString("message")
                    showSuccessRechargeDialog(statusc,
                        findViewById<EditText>(R.id.etAmountPay).text.toString(), charge)
                }
                else {
                    this.toast(json.getJSONObject("result").getString("message"))
                }
            }
            else{
                // When the top-level status lacks "true", its message is still shown in the status
                // dialog, whose OK opens the history screen.
                val statusc = json.getString("message")
                showSuccessRechargeDialog(statusc, findViewById<EditText>(R.id.etAmountPay).text.toString(), charge)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }

        if (flag == GET_ACCOUNT_DETAILS) {
            Log.e(GET_ACCOUNT_DETAILS, result)
            val responseObject = JSONObject(result)
            val status = responseObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")){
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // Here "result" is read as an array of objects, each expected to carry a "cus_id"
                // key, and getString throws if one lacks it.
                val responseArray = responseObject.getJSONArray("result")
                val count: Int = responseArray.length()
                for (i in 0 until count) {
                    val notifyObjJson = responseArray.getJSONObject(i)
                    val cus_id = notifyObjJson.getString("cus_id")
                    Log.e("cus_id ", cus_id)
                    val payoutModel = Gson().fromJson(notifyObjJson.toString(), PayoutModel::class.java)
                }
            }
            else {
                this.toast(responseObject.getString("message"))
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }

        if (flag == GET_AEPS_CHARGE){
            Log.e(GET_AEPS_CHARGE, result)
            val json = JSONObject(result)
            val status = json.getString("status")
            Log.e("status", status)

            if (status.contains("true")){
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // The charge is kept as the server's string. The confirm dialog is always opened
                // with type "payoutToBank", so the charge line is shown.
                charge = json.getString("result")
                showConfirmDialog("payoutToBank", charge)
            }
            else {
                // In this branch the failure text is read from "result", not from "message" as in
                // the other branches.
                Toast.makeText(this@PayoutActivity,""+json.getString("result"),Toast.LENGTH_SHORT).show()
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    private fun showSuccessRechargeDialog(
        response: String,
        amount: String, charge: String
    ) {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        // The field type is set by the confirm dialog. The charge line appears only when it equals
        // "payoutToBank", e.g. "Amount : ₹500 \nCharge :₹10 \nStatus :…".
        val message = if (type.equals("payoutToBank"))
            "Amount : ₹" + amount + " \nCharge :₹" + charge + " \nStatus :" + response
            else "Amount : ₹" + amount + " \nStatus :" + response
        builder1.setMessage(message)
        builder1.setCancelable(false)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            dialog.cancel()
            // OK opens the payout history and finishes this activity, so pressing back does not
            // return to the submitted form.
            startActivity(Intent(this, PayoutHistoryActivity::class.java))
            finish()
        }

        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    private fun showConfirmDialog(type: String, charge: String) {
        // Stored in the field before the dialog is built so that the later status dialog can tell
        // whether to show the charge line.
        this.type = type
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Confirm")
        val message = if (type.equals("payoutToBank")) "Amount : ₹" + findViewById<EditText>(R.id.etAmountPay).text +
            " \nCharge :₹" + charge
        else "Amount : ₹" + findViewById<EditText>(R.id.etAmountPay).text
        builder1.setMessage(message)
        builder1.setCancelable(false)
        // Only the "payoutToBank" type starts a payout. The amount is read again from the field
        // when OK is tapped, so the request uses the field's current text with the charge passed
        // to this dialog.
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            if (type.equals("payoutToBank")) aepsPayout(userModel.cus_id, payoutAccountModel.bankname, payoutAccountModel.account,
                payoutAccountModel.ifsc, payoutAccountModel.name, findViewById<EditText>(R.id.etAmountPay).text.toString(), charge,
                transfer_mode, payoutAccountModel.beneid, AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName())

            dialog.cancel()
        }

        builder1.setNegativeButton(
            "Cancel"
        ) { dialog, id -> dialog.cancel() }

        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * Checks the fields in a fixed order (account number, bank, name, IFSC). The first empty one
     * gets focus and an error, and only when all four are filled does updateAepsBank run.
     */
    fun chanegBankDialog() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_changbank)
        dialog.findViewById<Button>(R.id.btnUpdate).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).text.toString().length == 0){
                dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).error = "Invalid Account Number"
            }
            else if (dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).text.toString().length == 0){
                dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).error = "Invalid Bank"
            }
            else if (dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).text.toString().length == 0){
                dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).error = "Invalid Name"
            }
            else if (dialog.findViewById<EditText>(R.id.etBankIfscUpdate).text.toString().length == 0){
                dialog.findViewById<EditText>(R.id.etBankIfscUpdate).requestFocus()
                dialog.findViewById<EditText>(R.id.etBankIfscUpdate).error = "Invalid IFSC"
            }
            else {
                updateAepsBank(userModel.cus_id,dialog.findViewById<EditText>(R.id.etAepsUserBankUpdate).text.toString(),
                    dialog.findViewById<EditText>(R.id.etAepsAccntNoUpdate).text.toString(),
                    dialog.findViewById<EditText>(R.id.etBankIfscUpdate).text.toString(),
                    dialog.findViewById<EditText>(R.id.etBankAccNameUpdate).text.toString()
                )

            }
            dialog.dismiss()
        }
        // Asks for the soft keyboard to be shown when the dialog opens.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.show()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Position comes from the adapter built on mode, so it always indexes a valid entry.
        transfer_mode = mode[position]
    }

    /**
     * With nothing selected, transfer_mode keeps its last value.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    // usb debugging
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode){
            // Only request code 123 is handled, and it reruns the USB debugging check; other codes
            // are ignored.
            123 -> UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }

    }

    // usb debugging
    override fun onResume() {
        super.onResume()
        // These checks also run in onCreate, and since onResume follows onCreate on first launch,
        // each check runs twice then and once on every later return to the foreground.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        // proxy checker
        ProxyChecker(this).startChecking()
    }

}
