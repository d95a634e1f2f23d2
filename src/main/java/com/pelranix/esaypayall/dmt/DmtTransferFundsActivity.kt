/*
 * Drives one money transfer to a saved recipient. The activity reads the recipient from its launch
 * intent and the user profile from preferences, checks the typed amount, then chains network calls
 * whose replies all come back through one callback keyed by a flag string. The main path is a
 * charge lookup, a confirmation dialog showing that charge, a PIN dialog, PIN verification and
 * then the transfer request; a successful transfer opens the transaction list. Fields such as
 * charge, selected_bank and the recipient model carry values between those steps, so each step
 * relies on the earlier ones having run. Device checks run on create and again on every resume.
 */
package com.pelranix.esaypayall.dmt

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
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.activities_upi.Singleton2
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.dmt.dmt_paysprint.RecipientsPaysprintModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.util.ArrayList

import org.json.JSONObject

/**
 * The activity is its own API-call listener and the item listener for spinner1, so network replies
 * and mode selections both land in methods of this class.
 */
class DmtTransferFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, AdapterView.OnItemSelectedListener {

    private var singleton: Singleton2? = null

    /**
     * Each flag string is passed to an AppApiCalls instance and compared again in
     * onAPICallCompleteListner to pick the branch that handles the reply. Changing a value in one
     * place but not the other breaks that routing.
     */
    private val GET_CHARGE = "GET_CHARGE"
    private val MONEY_TRANSFER = "MONEY_TRANSFER"
    private val DMT_TRANSACTION_PAYSPRINT = "DMT_TRANSACTION_PAYSPRINT"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val BANK_ACCOUNT_TRANSFER = "BANK_ACCOUNT_TRANSFER"
    private val GET_DMT_MODE = "GET_DMT_MODE"

    /**
     * Filled from the launch intent's "recipientPaysprintModel" extra. It supplies the bene_id,
     * bankid, account number, IFSC, bank name and name used in the confirmation text and the
     * transfer request.
     */
    lateinit var recipientPaysprintModel: RecipientsPaysprintModel
    lateinit var userModel: UserModel
    lateinit var recipientPaytmModel: RecipientModel
    /**
     * Holds the service charge from the last GET_CHARGE reply. It is shown in the confirmation
     * dialog and sent with the transfer, then set to an empty string after each transfer reply.
     */
    var charge: String = "0"
    lateinit var dmtMobile: String
    lateinit var dialog: Dialog
    lateinit var dialogPayment: Dialog
    lateinit var dialogPin: Dialog
    lateinit var dmtType: String
    /**
     * Holds the transfer mode text chosen in spinner1, such as "IMPS" or "NEFT", and is sent as
     * the txnType of the transfer request. The spinnerPayMode listener can also overwrite it.
     */
    lateinit var selected_bank: String
    /**
     * Picks which charge call runs when dmtType is not "paysprint". It starts as "IMPS" and is
     * replaced by the spinnerPayMode selection.
     */
    var payMode: String = "IMPS"
    lateinit var pay_mode: ArrayList<String>
    /**
     * The order here fixes the spinner1 positions: position 0 is "IMPS" and position 1 is "NEFT",
     * and onItemSelected maps positions back through this same array.
     */
    var list_of_items = arrayOf("IMPS", "NEFT")
    lateinit var utr_no: String
    lateinit var leftAmount: String
    lateinit var upi_id: String
    lateinit var walletbal: String
    lateinit var transactionId: String
    lateinit var responseCode: String
    lateinit var approvalRefNo: String
    lateinit var txnRef: String
    lateinit var otp: String
    lateinit var transaction_Id: String
    lateinit var transaction_ID: String

    private val UPDATE_BALANCE = "UPDATE_BALANCE"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_transfer_funds)
        // The device checks run before any other setup, and onResume repeats them so they also
        // apply when the user comes back to this screen.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        // Set to "paysprint" here, so the transfer button takes the getDmtChargePaysprint branch.
        dmtType = "paysprint"
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
            .setOnClickListener {
                onBackPressed()
            }
        findViewById<TextView>(R.id.tvModeTAG).visibility = View.VISIBLE
        findViewById<Spinner>(R.id.spinner1).visibility = View.VISIBLE
        // The recipient has to arrive as a Serializable extra. Without extras the lateinit field
        // stays unset, and reading its name further down throws.
        intent.extras?.let {
            recipientPaysprintModel = it.getSerializable("recipientPaysprintModel") as RecipientsPaysprintModel
        }
        findViewById<Spinner>(R.id.spinner1).onItemSelectedListener = this
        val ab = ArrayAdapter(this, R.layout.simple_spinner_dropdown, list_of_items)
        findViewById<Spinner>(R.id.spinner1).adapter = ab
        // selectedItem is read right after the adapter is set, so the first entry, "IMPS", becomes
        // the starting mode before any selection callback fires.
        try {
            selected_bank = findViewById<Spinner>(R.id.spinner1).selectedItem.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val gson = Gson()
        // The user profile is stored as a Gson JSON string under "userModel". The cus_id,
        // cus_mobile and other fields used later come from this parsed object.
        val json: String? = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)
        dmtMobile = AppPrefs.getStringPref("dmtLoginMobile", this).toString()

        findViewById<TextView>(R.id.tvRecipientName).text = recipientPaysprintModel.name

        // The checks run in this order so that toInt never sees an empty string. For example, "0"
        // fails the second check with "Amount should be greater than 0", while "500" goes on to a
        // charge request.
        findViewById<Button>(R.id.btnTransferFunds).setOnClickListener {
            if (findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).requestFocus()
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).error = "Invalid amount"
            } else if (findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString()
                    .toInt() <= 0
            ) {
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).requestFocus()
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).error =
                    "Amount should be greater than 0"
            } else {
                // The charge request for the chosen route is only the first network step. Its
                // GET_CHARGE reply opens the confirmation dialog, so this click alone never
                // transfers money.
                if (dmtType == "paysprint") {
                    getDmtChargePaysprint(
                        findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString(),
                        userModel.cus_id
                    )
                } else if (payMode == "IMPS") {
                    getDmtChargeImps(
                        findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString(),
                        userModel.cus_id
                    )
                } else if (payMode == "NEFT") {
                    getDmtChargeNeft(
                        findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString(),
                        userModel.cus_id
                    )
                } else if (payMode == "RTGS") {
                    getDmtChargeRtgs(
                        findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString(),
                        userModel.cus_id
                    )
                }
            }
        }
    }


    /**
     * Requests the list of allowed pay modes. The GET_DMT_MODE reply fills spinnerPayMode.
     */
    fun getDmtMode(cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_DMT_MODE, this)
            mAPIcall.getDmtMode(cus_id)
        } else
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
    }


    /**
     * All charge variants share the GET_CHARGE flag. Their replies reach the same branch, which
     * stores the charge and shows the confirmation dialog whichever endpoint was called.
     */
    private fun getCharge(amount: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_CHARGE, this)
            mAPIcall.getCharge(amount, cus_id)
        } else
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
    }

    private fun getDmtChargeImps(amount: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_CHARGE, this)
            mAPIcall.getDmtChargeImps(amount, cus_id)
        } else
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
    }


    private fun getDmtChargePaysprint(amount: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_CHARGE, this)
            mAPIcall.getDmtChargePaysprint(amount, cus_id)
        } else {
            // Hides the progress bar again so the screen does not stay in a loading state when no
            // request is sent.
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun getDmtChargeNeft(amount: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_CHARGE, this)
            mAPIcall.getDmtChargeNeft(amount, cus_id)
        } else
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
    }

    private fun getDmtChargeRtgs(amount: String, cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_CHARGE, this)
            mAPIcall.getDmtChargeRtgs(amount, cus_id)
        } else
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
    }


    /**
     * Sends a MONEY_TRANSFER request carrying the bank details and charge. The MONEY_TRANSFER
     * branch of the callback handles its reply.
     */
    private fun moneyTransfer(
        amount: String,
        transaction_type: String,
        cus_id: String,
        acct_number: String,
        ifsc: String,
        bene_name: String,
        bank_name: String,
        charge: String,
        mobile: String,
        sender_mobile: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, MONEY_TRANSFER, this)
            mAPIcall.moneyTransfer(
                amount,
                transaction_type,
                cus_id,
                acct_number,
                ifsc,
                bene_name,
                bank_name,
                charge,
                mobile,
                sender_mobile
            )
        } else
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
    }

    /**
     * Sends the final transfer under the DMT_TRANSACTION_PAYSPRINT flag. It is called from the
     * CONFIRMPIN_API branch, and only after the PIN reply reports success.
     */
    private fun dmtTransactionPaysprint(senderMobileNumber: String, beneId: String, txnType: String, amount: String,
                                        cus_id: String, bankId: String, deviceId: String, deviceName: String, charge: String, beneName: String,
                                        accountNumber: String, ifscCode: String, userMobile: String, bankName: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, DMT_TRANSACTION_PAYSPRINT, this)
            mAPIcall.dmtTransactionPaysprint(
                senderMobileNumber, beneId, txnType, amount, cus_id, bankId, deviceId,
                deviceName, charge, beneName, accountNumber, ifscCode, userMobile, bankName
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every reply for this activity arrives here, and the flag chooses the branch. Each branch
     * parses result as a JSON object with a "status" string and treats any status containing
     * "true" as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == GET_CHARGE) {
            Log.e("GET_CHARGE", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // The charge is kept in the field so that the transfer request, sent later after
                // PIN confirmation, carries the same value the user saw in the dialog.
                charge = jsonObject.getString("result")
                showConfirmPaymentDialogPaytm(charge)

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
        //Getting dmt mode
        if (flag == GET_DMT_MODE) {
            Log.e(GET_DMT_MODE, result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // Each result entry has an "api" string of comma-separated modes. The loop
                // replaces pay_mode on every pass, so the last entry decides what the spinner
                // shows; for example, "IMPS,NEFT" gives ["IMPS","NEFT"].
                val jresult = jsonObject.getJSONArray("result")
                val length = jresult.length()
                for (i in 0 until length) {
                    val api_name: String = jresult.getJSONObject(i).getString("api")
                    pay_mode = api_name.split(',') as ArrayList<String>
                }
                val sp = findViewById<Spinner>(R.id.spinnerPayMode)
                val spinnerArrayAdapter: ArrayAdapter<String> =
                    ArrayAdapter(this, R.layout.spinner_item, pay_mode)
                sp.adapter = spinnerArrayAdapter
                // A selection in this spinner sets both payMode and selected_bank from the same
                // list index. With nothing selected, both fall back to the first mode in the list.
                sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(arg0: android.widget.AdapterView<*>?, arg1: android.view.View, arg2: Int, arg3: Long) {
                        payMode = pay_mode[arg2]
                        selected_bank = pay_mode[arg2]
                    }

                    override fun onNothingSelected(arg0: android.widget.AdapterView<*>?) {
                        payMode = pay_mode[0]
                        selected_bank = pay_mode[0]
                    }
                }

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                val message = jsonObject.getString("result")
                Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show()
            }
        }


        //Money transfer response
        if (flag == MONEY_TRANSFER) {
            Log.e("MONEY_TRANSFER", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)
            // On success the amount, Aadhaar and PAN fields are cleared and the transaction list
            // opens. On failure only the amount is cleared. In both cases charge is reset.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val msg = jsonObject.getString("message")
                toast(msg)
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("")
                findViewById<EditText>(R.id.etAadharCardNumber).setText("")
                findViewById<EditText>(R.id.etPanCardNumber).setText("")
                charge = ""
                val intent = Intent(this, ViewDmtTransactionActivity::class.java)
                startActivity(intent)

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val msg = jsonObject.getString("message")
                toast(msg)
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("")
                charge = ""
            }
        }
        //Transferring money via paysprint
        if (flag == DMT_TRANSACTION_PAYSPRINT) {
            Log.e("DMT_TRANS_PAYSPRINT", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)
            // The status is checked at two levels. The outer status says the request was accepted,
            // while result.status decides the outcome: only "SUCCESS" opens the transaction list,
            // and any other value just shows result.message.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val message = jsonObject.getString("message")
                toast(message)
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("")
                val finalStatus = jsonObject.getJSONObject("result").getString("status")
                if (finalStatus == "SUCCESS") {
                    val finalStatusMessage =
                        jsonObject.getJSONObject("result").getString("message")
                    toast(finalStatusMessage)
                    val intent =
                        Intent(this, ViewDmtTransactionActivity::class.java)
                    startActivity(intent)
                } else {
                    val finalStatusMessage =
                        jsonObject.getJSONObject("result").getString("message")
                    toast(finalStatusMessage)
                }
                // Because charge is cleared after every reply, a new transfer needs a fresh
                // GET_CHARGE round before it can be confirmed.
                charge = ""
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val msg = jsonObject.getString("message")
                toast(msg)
                findViewById<EditText>(R.id.etdmtTransferFundsAmount).setText("")
                charge = ""
            }
        }
        //Bank account transfer response
        if (flag == BANK_ACCOUNT_TRANSFER) {
            Log.e("BANK_ACCOUNT_TRANSFER", result)
            val jsonObject = JSONObject(result)
            val message = jsonObject.getString("message")
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Unlike the other branches, success here also finishes the activity after opening the
            // transaction list, and failure shows a modal dialog rather than a toast.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val intent = Intent(this, ViewDmtTransactionActivity::class.java)
                startActivity(intent)
                finish()

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                showSuccessOrFailedDialog("Failed", message)
            }
        }
        //verifying pin
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")

            Log.e("status", status)
            Log.e("message", messageCode)
            // A verified PIN starts the transfer at once. It reads the amount from the field at
            // this moment, the charge from the earlier GET_CHARGE reply and the txnType from
            // selected_bank. A rejected PIN shows the server message and sends nothing.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                dmtTransactionPaysprint(
                    AppPrefs.getStringPref("dmtLoginMobile", this).toString(),
                    recipientPaysprintModel.bene_id,
                    selected_bank,
                    findViewById<EditText>(R.id.etdmtTransferFundsAmount).text.toString(),
                    userModel.cus_id, recipientPaysprintModel.bankid,
                    AppCommonMethods.getDeviceId(this),
                    AppCommonMethods.getDeviceName(),
                    charge, recipientPaysprintModel.name, recipientPaysprintModel.accno,
                    recipientPaysprintModel.ifsc, userModel.cus_mobile, recipientPaysprintModel.bankname
                )
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(messageCode)
            }
        }

    }

    /**
     * Shows a PIN dialog that cannot be cancelled by tapping outside, with the keyboard forced
     * open. Confirm sends the PIN for checking and closes the dialog at once, so the result is
     * reported through the CONFIRMPIN_API callback rather than inside the dialog.
     */
    fun confirmPin() {

        dialogPin = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialogPin.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogPin.setCancelable(false)
        dialogPin.setContentView(R.layout.layout_dialog_confirmpin)
        dialogPin.findViewById<EditText>(R.id.etPin).requestFocus()
        dialogPin.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialogPin.dismiss()
        }

        val window = dialogPin.window
        // The dialog window is taken with !! because the soft-input mode has to be set on it
        // before show, so that the PIN field opens with the keyboard visible.
        window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)


        dialogPin.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialogPin.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()) {
                dialogPin.findViewById<EditText>(R.id.etPin).requestFocus()
                dialogPin.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            } else {
                confirmPinApi(
                    userModel.cus_mobile,
                    dialogPin.findViewById<EditText>(R.id.etPin).text.toString(),
                    AppPrefs.getStringPref("deviceId", this).toString(),
                    AppPrefs.getStringPref("deviceName", this).toString(),
                    userModel.cus_pass, userModel.cus_mobile, userModel.cus_type
                )

                dialogPin.dismiss()
            }
        }
        dialogPin.show()
    }

    /**
     * Shows the recipient's account, bank, IFSC, the typed amount and the charge for the user to
     * check. OK moves on to the PIN dialog; CANCEL ends the flow and sends no request.
     */
    private fun showConfirmPaymentDialogPaytm(charge: String) {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Please Verify..")
        builder1.setMessage("Do you want to Proceed Fund Transfer for\n" +
                "Account Number : ${recipientPaysprintModel.accno}\n" +
                "Bank Name : ${recipientPaysprintModel.bankname}\n" +
                "IFSC : ${recipientPaysprintModel.ifsc}\n" +
                "Amount : ${findViewById<EditText>(R.id.etdmtTransferFundsAmount).text}\n" +
                "Service Charge: ${charge}")

        builder1.setCancelable(true)

        builder1.setPositiveButton("OK") {
            dialog, which ->
            confirmPin()
            dialog.cancel()
        }

        builder1.setNegativeButton("CANCEL") {
            dialog, which -> dialog.cancel()
        }

        val alert11: AlertDialog = builder1.create()

        alert11.show()
    }

    /**
     * Sends mobile and pin to verifyPin. The reply comes back under CONFIRMPIN_API, and that
     * branch decides whether the transfer goes ahead.
     */
    private fun confirmPinApi(mobile: String, pin: String, deviceId: String, deviceName: String,
                              pass: String, cus_mobile: String, cus_type: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, this)
            mAPIcall.verifyPin(
               mobile, pin
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Maps the spinner1 position back to list_of_items; for example, position 1 sets selected_bank
     * to "NEFT".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // On selecting a spinner item
        selected_bank = list_of_items[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // With no selection the mode falls back to "NEFT", not to the first list entry "IMPS".
        selected_bank = "NEFT"
    }

    //success or failed dialog
    private fun showSuccessOrFailedDialog(title: String, message: String) {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("" + title)
        builder1.setMessage("" + message)

        // Not cancelable, so the user must press OK to close the failure message.
        builder1.setCancelable(false)
        builder1.setPositiveButton("OK") {
            dialog, which ->
            dialog.dismiss()
        }
        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 123 the USB debugging check runs again once the launched screen
        // returns.
        if (requestCode == 123) {
            // Check USB debugging status again
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeats the three device checks each time the activity comes back to the foreground.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }

}
