/*
 * Runs the municipal tax payment screen. On start it loads the municipal_tax operator list, lets
 * the user pick an operator from a bottom sheet and checks the form, then goes through a confirm
 * dialog, a PIN dialog and three chained server calls before it opens a receipt. Each request goes
 * through AppApiCalls with a string tag, and each reply comes back to onAPICallCompleteListner,
 * which branches on that tag and starts the next call: PIN check, then the same-recharge check,
 * then bill payment. Those handlers read the chosen operator codes and the stored userModel as
 * shared state. On create and on every resume the screen also calls the UsbDebuggingChecker,
 * RootDetector and ProxyChecker helpers.
 */
package com.pelranix.esaypayall.recharge_services

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.OperatorListAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.OperatorsModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.receipt.MunicipleTaxesReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_municipal_taxes.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as listener both for its own API calls and for the operator adapter's clicks, so both kinds
 * of callback come back into this instance.
 */
class MunicipalTaxesRechargeActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener {

    /**
     * Tags handed to AppApiCalls and passed back as flag in onAPICallCompleteListner; they must
     * stay distinct because the callback picks its branch by string equality.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"

    /**
     * Filled by the OPERATORS_API reply and shown by ShowBottomSheet. Entries are only appended,
     * and operatorApi runs only from onCreate, so the list is filled once per activity.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * operator_code and qr_opcode get values only in onClickAtOKButton. Reading either before an
     * operator is picked throws UninitializedPropertyAccessException, so the paths that read them
     * depend on the operator-name check in the click handlers.
     */
    private lateinit var operator_code: String
    private lateinit var qr_opcode: String
    /**
     * Logged-in user, read from the userModel preference in onCreate; it supplies the id, mobile,
     * type, pin and password sent in the API calls.
     */
    lateinit var userModel: UserModel
    /**
     * PIN dialog built in confirmPin. The CONFIRMPIN_API reply dismisses it again; dismissing a
     * dialog that is already closed does nothing.
     */
    lateinit var dialog: Dialog
    /**
     * Taken from the nested result of a RECHARGE_API reply and forwarded to the receipt screen
     * along with datetime and statusResponse.
     */
    lateinit var transaction_Id: String
    lateinit var datetime: String
    lateinit var operatorAdapter: OperatorListAdapter
    private var opName: String? = null
    lateinit var statusResponse: String
    var deviceId: String = ""
    var deviceNameDet: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and up the app draws the status bar background itself and colors it black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor=resources.getColor(R.color.black,theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_municipal_taxes)

        // The three helper checks run before the form is used. onResume repeats the same calls, so
        // on first launch they run twice.
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()


        val toolbar: Toolbar = findViewById(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // The userModel preference must already hold the logged-in user's JSON, because every
        // later request reads fields of userModel.
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // Starts the operator fetch right away so the picker has entries; the reply lands in the
        // OPERATORS_API branch.
        operatorApi("municipal_tax")

        deviceId = Settings.System.getString(contentResolver,
            Settings.Secure.ANDROID_ID);
        Log.e("DEVICE ID","" +deviceId)

        deviceNameDet = getDeviceName();
        Log.e("DEVICE Name","" +deviceNameDet)


        // Checks number, amount and operator in that order and flags only the first empty one. For
        // example, a filled number with an empty amount puts the error on etAmount alone. A value
        // made only of spaces is not empty and passes.
        btnRecharge.setOnClickListener {
            when {
                etMunicipalNumber.text.isNullOrEmpty() -> {
                    etMunicipalNumber.requestFocus()
                    etMunicipalNumber.error = "Invalid Mobile"
                }
                etAmount.text.toString().isEmpty() -> {
                    etAmount.requestFocus()
                    etAmount.error = "Invalid Amount"
                }
                tvOperatorNameRec.text.toString().isEmpty() -> {
                    tvOperatorNameRec.requestFocus()
                    tvOperatorNameRec.error = "Invalid Operator"
                }
                else -> {
                    showConfirmPaymentDialog()
                }
            }
        }

        // Opens the operator picker; the chosen entry comes back through onClickAtOKButton.
        tvOperatorNameRec.setOnClickListener{
            ShowBottomSheet()
        }


        // Bill details need a number and an operator but no amount, and they send qr_opcode rather
        // than operator_code.
        btnViewDetails.setOnClickListener {
            when {
                etMunicipalNumber.text.isNullOrEmpty() -> {
                    etMunicipalNumber.requestFocus()
                    etMunicipalNumber.error = "Invalid Mobile"
                }
                tvOperatorNameRec.text.toString().isEmpty() -> {
                    tvOperatorNameRec.requestFocus()
                    tvOperatorNameRec.error = "Invalid Operator"
                }
                else -> {
                    val consumerNumber = etMunicipalNumber.text.toString()
                    val operatorCode = qr_opcode
                    getBillDetails(consumerNumber, operatorCode)
                }
            }
        }
    }

    /**
     * Sends the consumer number and qr_opcode through FastagInfo under the GET_BILL_DETAILS tag.
     * The progress bar stays visible until that branch of the callback hides it. When
     * isNetworkAvailable is false the bar is hidden at once and only a toast appears, as in the
     * other request helpers.
     */
    private fun getBillDetails(consumerNumber: String, operatorCode: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_BILL_DETAILS", this)
            mAPIcall.FastagInfo(mobile = consumerNumber,operator_code = operatorCode)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * First confirmation step: OK opens the PIN dialog, while CANCEL or back closes the alert
     * without sending any request.
     */
    private fun showConfirmPaymentDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for ${etMunicipalNumber.text}?")
        builder1.setCancelable(true)
        builder1.setPositiveButton("OK") { dialog, _ ->
            confirmPin()
            dialog.cancel()
        }
        builder1.setNegativeButton("CANCEL") { dialog, _ ->
            dialog.cancel()
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Back and outside touches cannot close the PIN dialog; only Cancel or a submitted PIN can. An
     * empty PIN sets an error and keeps the dialog open. Otherwise the PIN goes to confirmPinApi
     * with the user's mobile, and the dialog closes before the reply arrives.
     */
    fun confirmPin(){
        dialog = Dialog (this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        val et_pin = dialog.findViewById(R.id.etPin) as EditText

        et_pin.requestFocus()

        val tv_cancel = dialog.findViewById(R.id.tvDialogCancel) as TextView
        tv_cancel.setOnClickListener{
            dialog.dismiss()
        }
        val window: Window = dialog.window!!
        // Asks for the keyboard to open with the dialog so the focused PIN field can be typed into
        // at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        val confirmPin = dialog.findViewById(R.id.tvConfirmPin) as TextView
        confirmPin.setOnClickListener{
            if(dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()){
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error="Please Enter Pin"
            }
            else {
                confirmPinApi(userModel.cus_mobile,dialog.findViewById<EditText>(R.id.etPin).text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Sends the customer id, number, amount and operator_code under CHECKSAMERECHARGE_API. A reply
     * whose status contains true moves on to rechargeAPi; any other reply shows the server message
     * in showFailedRechargeDialog.
     */
    private fun checkIfSameRecharge(cus_id: String, mobile: String, amount: String, operatorCode: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CHECKSAMERECHARGE_API, this)
            mAPIcall.checkIfSameRecharge(cus_id,mobile,amount,operatorCode)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the user's mobile and the typed PIN to verifyPin; only a reply whose status contains
     * true continues the payment chain.
     */
    private fun confirmPinApi(mobile: String,pin:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, this)
            mAPIcall.verifyPin(mobile,pin)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Requests the operators of the given type; onCreate calls it once, with municipal_tax.
     */
    private fun operatorApi(operator_type: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, OPERATORS_API, this)
            mAPIcall.getOperators(operator_type = operator_type)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Single entry point for every reply. The flag equals the tag given to AppApiCalls, and
     * because the tags differ, the separate if blocks behave as a switch. Each branch parses
     * result as JSON and counts status as passing when the string contains true, so "true" passes
     * and "false" does not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == OPERATORS_API) {
            Log.e("OPERATORS_API", result)
            val json_main_object = JSONObject(result)
            val status: String = json_main_object.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val result: JSONArray = json_main_object.getJSONArray("result")
                for (i in 0 until result.length()) {
                    val notifyObjJson = result.getJSONObject(i)
                    val operatorName: String = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatorName)
                    val gson = Gson()
                    val mobilerechModal = gson.fromJson(
                        notifyObjJson.toString(),
                        OperatorsModel::class.java
                    )
                    mobileRechargeModalArrayList.add(mobilerechModal)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE

            }
        }
        // Same-recharge check passed: the payment is built from the current form values and the
        // selected operator_code. The version preference must exist, because the !! throws when it
        // is absent.
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API", result)
            val jsonMainObject = JSONObject(result)
            val status: String = jsonMainObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                rechargeAPi(userModel.cus_id,
                    etMunicipalNumber.text.toString(),
                    etAmount.text.toString(),
                    operator_code,
                    userModel.cus_type,
                    etOptional.text.toString(),
                    userModel.cus_mobile,
                    userModel.cus_pin,
                    userModel.cus_pass,
                    AppPrefs.getStringPref("version",this)!!.toString(),
                    AppCommonMethods.getDeviceId(this),
                    AppCommonMethods.getDeviceName()
                )
            } else {
                progress_bar.visibility = View.INVISIBLE
                val response = jsonMainObject.getString("message")
                showFailedRechargeDialog(response)
            }
        }
        // PIN reply: on success the chain continues with the same form values, and on failure the
        // server message is toasted. In both cases the PIN dialog is dismissed.
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jsonMainObject = JSONObject(result)
            val status: String = jsonMainObject.getString("status")
            val messageCode: String = jsonMainObject.getString("message")

            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                checkIfSameRecharge(userModel.cus_id,
                    etMunicipalNumber.text.toString(),
                    etAmount.text.toString(),
                    operator_code)
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(messageCode)
                dialog.dismiss()
            }
        }
        // Payment reply: a status containing true reads result.mess for the toast and, if a nested
        // result is present, reads its recid, date and status.
        if (flag == RECHARGE_API) {
            Log.e("RECHARGE_API", result)
            val jsonMainObject = JSONObject(result)
            val status: String = jsonMainObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonObject = jsonMainObject.getJSONObject("result")
                val message = jsonObject.getString("mess")
                // Without a nested result only the message is toasted, and the user stays on the
                // form.
                if (jsonObject.has("result")){
                    val resultJson = jsonObject.getJSONObject("result")
                    transaction_Id = resultJson.getString("recid")
                    datetime = resultJson.getString("date")
                    statusResponse = resultJson.getString("status")
                    // SUCCESS, FAILED and any other status each start
                    // MunicipleTaxesReceiptActivity with the keys status, service, number,
                    // operator, datetime, transactionId and amount, then finish this screen. The
                    // server status string is passed on as it is under status.
                    if(statusResponse=="SUCCESS") {
                        toast(message)
                        val bundle = Bundle()
                        bundle.putString(
                            "status",
                            statusResponse
                        )
                        bundle.putString("service", "Municiple Taxes")
                        bundle.putString("number", etMunicipalNumber.text.toString())
                        bundle.putString("operator", tvOperatorNameRec.text.toString())
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", etAmount.text.toString())
                        val intent =
                            Intent(this, MunicipleTaxesReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }
                    else if(statusResponse=="FAILED") {
                        toast(message)
                        val bundle = Bundle()
                        bundle.putString(
                            "status",
                            statusResponse
                        )
                        bundle.putString("service", "Municipal Taxes")
                        bundle.putString("number", etMunicipalNumber.text.toString())
                        bundle.putString("operator", tvOperatorNameRec.text.toString())
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", etAmount.text.toString())
                        val intent =
                            Intent(this, MunicipleTaxesReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }
                    else {
                        toast(message)
                        val bundle = Bundle()
                        bundle.putString(
                            "status",
                            statusResponse
                        )
                        bundle.putString("service", "Municipal Taxes")
                        bundle.putString("number", etMunicipalNumber.text.toString())
                        bundle.putString("operator", tvOperatorNameRec.text.toString())
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", etAmount.text.toString())
                        val intent =
                            Intent(this, MunicipleTaxesReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }
                }
                else{
                    toast(message)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                val response = jsonMainObject.getString("message")
                showSuccessRechargeDialog(response)
            }
        }
        // Reply to getBillDetails. On a passing status it reads tel, operator and the records
        // array; getString and getJSONArray throw JSONException when a key is missing.
        if (flag == "GET_BILL_DETAILS") {
            Log.e("GET_BILL_DETAILS", result)
            val jsonMainObject = JSONObject(result)
            val status: String = jsonMainObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonObject = jsonMainObject.getJSONObject("result")
                val tel = jsonObject.getString("tel")
                val operator = jsonObject.getString("operator")
                val records = jsonObject.getJSONArray("records")
                for (i in 0 until records.length()) {
                    val recordObj = records.getJSONObject(i)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Builds a new adapter over mobileRechargeModalArrayList each time the sheet opens, so it
     * lists whatever operators have arrived by then. The adapter reports the choice through
     * onClickAtOKButton.
     */
    private fun ShowBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)

        val rvSpinner = view.findViewById<RecyclerView>(R.id.rvspinner)
        rvSpinner.layoutManager = LinearLayoutManager(this)
        operatorAdapter = OperatorListAdapter(
            rvSpinner.context,
            mobileRechargeModalArrayList, this
        )
       view.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter

        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog?.setContentView(view)
        // After setContentView, the view sits inside the sheet container that BottomSheetDialog
        // creates, and BottomSheetBehavior.from needs that container. The peekHeight of 600 is in
        // pixels, so the collapsed height varies with screen density.
        val parent = view.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog?.show()
    }

    /**
     * Shows the chosen name and stores three codes: opcodenew is used for the PIN, same-recharge
     * and payment steps, and qr_opcode for bill details. A null model leaves the previous choice
     * in place and the sheet open.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text = mobileRechargeModal.operatorname
            operator_code = mobileRechargeModal.opcodenew.trim().toString()
            opName = mobileRechargeModal.operatorname.trim().toString()
            qr_opcode = mobileRechargeModal.qr_opcode.trim().toString()
            bottomSheetDialog?.dismiss()
        }
    }
    /**
     * Last step of the chain, reached only from a passing CHECKSAMERECHARGE_API reply; sends
     * customer, form and device data through billPay under the RECHARGE_API tag.
     */
    private fun rechargeAPi(  customer_id: String,
                              cust_phoneno: String,
                              amount: String,
                              operator: String,
                              cust_type: String,
                              optional1: String,
                              userMobile: String,
                              userPin: String,
                              userPassword: String,
                              userVersion: String,
                              device_id: String,
                              deviceName: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall = AppApiCalls(this, RECHARGE_API, this)
            mAPIcall.billPay(customer_id,
                cust_phoneno,
                amount,
                operator,
                cust_type,
                optional1,
                "",
                "",
                userMobile,
                userPin,
                userPassword,
                userVersion,
                device_id,
                deviceName
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shown when the same-recharge check does not pass. OK clears the number, amount and operator
     * name, so the operator-name check in the click handlers fails until a new operator is picked.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(response)
        builder1.setCancelable(true)
        builder1.setPositiveButton("OK") { dialog, _ ->
            etMunicipalNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.text = ""
            dialog.cancel()
        }
        val alert11 = builder1.create()
        alert11.show()
    }
    /**
     * Not cancelable, so only OK closes it. OK clears the form, opens AllRechargeReportsActivity
     * and finishes this activity.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage("" + response)
        builder1.setCancelable(false)
        builder1.setPositiveButton("OK") { dialog, _ ->
            etMunicipalNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.text = ""
            dialog.cancel()
            val intent = Intent(this,
                AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Returns the model alone when it already starts with the manufacturer: manufacturer X with
     * model X100 gives X100, while X with Y2 gives X Y2. The prefix match is case-sensitive.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer + " " + model
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result with request code 123 comes back, the USB debugging check runs again.
        if (requestCode == 123) {
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        // Repeats the three checks from onCreate each time the activity returns to the foreground.
        super.onResume()
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
