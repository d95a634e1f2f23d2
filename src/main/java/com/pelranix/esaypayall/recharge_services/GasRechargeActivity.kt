/*
 * Runs the gas cylinder bill payment screen, taking the user from operator selection through PIN
 * checking to a receipt. On start it runs the USB-debugging, root and proxy checks, reads the
 * saved UserModel and loads the "cylinder" operator list. Every request goes through AppApiCalls
 * with a string flag, and all replies come back to the single onAPICallCompleteListner, which
 * branches on that flag. A payment is a fixed chain: confirm dialog, PIN dialog, CONFIRMPIN_API,
 * CHECKSAMERECHARGE_API, then RECHARGE_API, with each step started only from the success branch of
 * the one before. The outcome opens GasReceiptActivity or shows a status dialog.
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
import com.pelranix.esaypayall.receipt.GasReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_gas_recharge.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet.view.*
import org.json.JSONArray
import org.json.JSONObject

class GasRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {
    /**
     * The PIN dialog built by confirmPin; the CONFIRMPIN_API branch dismisses it again when the
     * reply arrives.
     */
    lateinit var dialog: Dialog
    /**
     * Set by ShowBottomSheet and dismissed by onClickAtOKButton, so it is non-null whenever the
     * adapter callback fires.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * These four flags are passed to AppApiCalls when a request starts and compared in
     * onAPICallCompleteListner to pick the branch that parses the reply.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    /**
     * Shared operator list: OPERATORS_API appends to it, and each new bottom sheet adapter is
     * built over this same instance.
     */
    var mobileRechargeModalArrayList = ArrayList<OperatorsModel>()
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var userModel: UserModel
    /**
     * Assigned only in onClickAtOKButton, then read when the PIN and duplicate checks pass, so an
     * operator must be chosen before payment.
     */
    private lateinit var operator_code: String
    private var opName: String? = null
    /**
     * Operator code sent by the bill-details lookup, as distinct from operator_code, which the
     * payment requests use.
     */
    private lateinit var qr_opcode: String
    /**
     * The three fields below are filled from the RECHARGE_API nested result and forwarded to the
     * receipt screen.
     */
    lateinit var datetime:String
    lateinit var transaction_Id:String
    lateinit var statusResponse:String
    /**
     * Filled and logged in onCreate, but the recharge request uses its own local device values
     * taken from AppCommonMethods.
     */
    var deviceId = ""
    var deviceNameDet: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 23 and above get a black status bar; API 21–22 only set the system-bar flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black,theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_gas_recharge)
        // The same three device checks run again in onResume, so on first launch they run twice.
        var checker = UsbDebuggingChecker()
        checker.checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        val toolbar = findViewById(R.id.custToolbar) as Toolbar
        val backButton = toolbar.findViewById(R.id.ivBackBtn) as ImageView
        backButton.setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Requires a UserModel saved as JSON under "userModel" before this screen opens; its
        // cus_id, cus_mobile and credentials feed every payment request.
        userModel = gson.fromJson (json, UserModel::class.java)
        // Fetched once per activity instance; the reply fills mobileRechargeModalArrayList for the
        // bottom sheet.
        operatorApi("cylinder")
        deviceId =
            Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)

        // Checks number, then amount, then operator, stopping at the first empty field, so at most
        // one field shows an error per tap.
        btnRecharge.setOnClickListener {
            if (etGasNumber.text == null || etGasNumber.text.length == 0) {
                etGasNumber.requestFocus()
                etGasNumber.setError("Invalid Number")
            }
            else if (etAmount.text.toString().length == 0) {
                etAmount.requestFocus()
                etAmount.setError("Invalid Amount")
            }  else if (tvOperatorNameRec.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.setError("Invalid Operator")
            }
            else
            {
                showConfirmPaymentDialog()
            }
        }
        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }
        btnViewDetails.setOnClickListener {
            if (etGasNumber.text == null || etGasNumber.text.length == 0) {
                etGasNumber.requestFocus()
                etGasNumber.setError("Invalid Mobile")
            }
            else if (tvOperatorNameRec.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.setError("Invalid Operator")
            }
            else
            {
                var mobileNo = etGasNumber.text.toString()
                // qr_opcode is safe to read here because the operator-text check above requires a
                // prior selection.
                GasInfo(mobileNo,qr_opcode)
            }
        }
    }

    /**
     * Shows the progress bar and requests bill details; the reply comes back under the literal
     * flag "GAS_INFO".
     */
    private fun GasInfo(mobile: String, operator: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GAS_INFO", this)
            mAPIcall.GasInfo(mobile, operator)
        } else {
            // Offline: the spinner is hidden at once because no callback will arrive to hide it.
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Disables the recharge button so a second tap cannot start a parallel chain; each exit path
     * of the chain turns it back on.
     */
    private fun showConfirmPaymentDialog() {
        btnRecharge.isEnabled = false
        var builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for ${etGasNumber.text}?")
        builder1.setCancelable(true)

        // OK keeps the button disabled and moves on to PIN entry.
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            confirmPin()
            dialog.dismiss()
        }
        // Back press or an outside touch cancels the dialog, and this listener re-enables the
        // button; the CANCEL button also calls cancel(), so it fires then as well.
        builder1.setOnCancelListener {
            btnRecharge.isEnabled = true
        }

        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id ->
            dialog.cancel()
            btnRecharge.isEnabled = true
        }

        var alert11 = builder1.create()
        alert11.show()
    }
    /**
     * Builds a non-cancelable PIN dialog, so it closes only through its cancel or confirm text
     * views.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
            btnRecharge.isEnabled = true
        }
        // Forces the soft keyboard open so the focused PIN field can be typed into at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin)
                    .setError("Please Enter Pin")
            }
            else
            {
                // The PIN is checked against the logged-in user's mobile (cus_mobile), not the gas
                // number entered on the form.
                confirmPinApi(userModel.cus_mobile, dialog.findViewById<EditText>(R.id.etPin).text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }
    /**
     * Asks the server whether this customer, number, amount and operator match an earlier
     * recharge; a true status lets the payment go ahead.
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        mobile: String,
        amount: String,
        operator_code: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CHECKSAMERECHARGE_API, this)
            mAPIcall.checkIfSameRecharge(cus_id, mobile, amount, operator_code)
        } else {
            progress_bar.visibility = View.INVISIBLE
            // Offline ends the chain here, so the button is re-enabled.
            btnRecharge.isEnabled = true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun confirmPinApi(mobile: String, pin: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, this)
            mAPIcall.verifyPin(mobile,pin)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRecharge.isEnabled = true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads operators of the given type; a failing or false reply leaves the list empty and the
     * bottom sheet blank.
     */
    private fun operatorApi(operator_type: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, OPERATORS_API, this)
            mAPIcall.getOperators(operator_type)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each branch parses result as a JSON object and reads "status"; a missing key makes getString
     * throw. Any status text that contains "true" counts as success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == OPERATORS_API) {
            Log.e("OPERATORS_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cast: JSONArray = jsonObject.getJSONArray("result")
                // Each element of "result" is mapped into OperatorsModel by Gson and appended, so
                // any entries already in the list are kept.
                for (i in 0 until cast.length()) {
                    var notifyObjJson = cast.getJSONObject(i)
                    var operatorname = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatorname)
                    val mobilerechModal = Gson().fromJson<OperatorsModel>(
                        notifyObjJson.toString(),
                        OperatorsModel::class.java
                    )
                    mobileRechargeModalArrayList.add(mobilerechModal)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A true status starts the payment with the form values read again at this moment, not
            // the ones checked when the chain began.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cus_id: String = userModel.cus_id
                val mobile: String = etGasNumber.text.toString()
                val amount: String = etAmount.text.toString()
                // Reads the field selected in onClickAtOKButton; the local only shadows it for
                // this call.
                val operator_code: String = this.operator_code
                val cus_type: String = userModel.cus_type
                val optional1: String = etOptional.text.toString()
                val userMobile: String = userModel.cus_mobile
                val userPin: String = userModel.cus_pin
                val userPassword: String = userModel.cus_pass
                // App version comes from the "version" preference; the !! below throws if it was
                // never stored.
                val appVersion: String? = AppPrefs.getStringPref("version", this)
                // These locals shadow the deviceId and deviceNameDet fields, so the request
                // carries AppCommonMethods' values.
                var deviceId = AppCommonMethods.getDeviceId(this)
                var deviceNameDet = AppCommonMethods.getDeviceName()
                rechargeAPi(cus_id,
                    mobile,
                    amount,
                    operator_code,
                    cus_type,
                    optional1,
                    userMobile,
                    userPin,
                    userPassword,
                    appVersion!!.toString(),
                    deviceId,
                    deviceNameDet)
            } else {
                progress_bar.visibility = View.INVISIBLE
                // On a failed duplicate check the server's "result" text is shown, and the button
                // is re-enabled for another attempt.
                val response = jsonObject.getString("result")
                showFailedRechargeDialog(response)
                btnRecharge.isEnabled = true
            }
        }
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            // A verified PIN leads to the duplicate check; a rejected one ends the chain and shows
            // the server's "message".
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cus_id: String = userModel.cus_id
                val mobile: String = etGasNumber.text.toString()
                val amount: String = etAmount.text.toString()
                checkIfSameRecharge(cus_id,mobile,amount,operator_code)
                dialog.dismiss()
            } else {
                btnRecharge.isEnabled = true
                progress_bar.visibility = View.INVISIBLE
                toast(messageCode)
                dialog.dismiss()
            }
        }
        if (flag == RECHARGE_API) {
            Log.e("RECHARGE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Re-enabled before any branch, so every RECHARGE_API reply ends the chain, whether it
            // succeeds or fails.
            btnRecharge.isEnabled = true
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val response : JSONObject = jsonObject.getJSONObject("result")
                // "mess" is the text toasted on every success path, including when no nested
                // result is present.
                val message = response.getString("mess")

                // Without a nested "result" object the user only sees the toast and stays on the
                // filled form.
                if (response.has("result")) {
                    val res : JSONObject = response.getJSONObject("result")
                    transaction_Id = res.getString("recid")
                    datetime = res.getString("date")
                    statusResponse = res.getString("status")
                    // SUCCESS and FAILED send identical extras; any other status also adds "from"
                    // = "recharge". Each path finishes this activity so Back does not return to
                    // the used form.
                    if(statusResponse == "SUCCESS")
                    {
                        toast(message)
                        var bundle: Bundle = Bundle()
                        bundle.putString("status",statusResponse)
                        bundle.putString("service","Gas")
                        bundle.putString("number",etGasNumber.text.toString())
                        bundle.putString("operator",tvOperatorNameRec.text.toString())
                        bundle.putString("datetime",datetime)
                        bundle.putString("transactionId",transaction_Id)
                        bundle.putString("amount",etAmount.text.toString())
                        var intent:Intent = Intent(this,GasReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }
                   else if(statusResponse == "FAILED")
                    {
                        toast(message)
                        var bundle: Bundle = Bundle()
                        bundle.putString("status",statusResponse)
                        bundle.putString("service","Gas")
                        bundle.putString("number",etGasNumber.text.toString())
                        bundle.putString("operator",tvOperatorNameRec.text.toString())
                        bundle.putString("datetime",datetime)
                        bundle.putString("transactionId",transaction_Id)
                        bundle.putString("amount",etAmount.text.toString())
                        var intent:Intent = Intent(this,GasReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }
                    else
                    {
                        toast(message)
                        var bundle: Bundle = Bundle()
                        bundle.putString("from","recharge")
                        bundle.putString("status",statusResponse)
                        bundle.putString("service","Gas")
                        bundle.putString("number",etGasNumber.text.toString())
                        bundle.putString("operator",tvOperatorNameRec.text.toString())
                        bundle.putString("datetime",datetime)
                        bundle.putString("transactionId",transaction_Id)
                        bundle.putString("amount",etAmount.text.toString())
                        var intent:Intent = Intent(this,GasReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }

                } else {
                    toast(message)
                }
            } else {
                // A non-true status shows the "message" text in a dialog whose OK clears the form
                // and opens the recharge reports.
                progress_bar.visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showSuccessRechargeDialog(response)
            }
        }
        if (flag == "GAS_INFO") {
            Log.e("GAS_INFO", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                val response : JSONObject = jsonObject.getJSONObject("result")
                val tel = response.getString("tel")
                val operator = response.getString("operator")

                // One dialog is shown per element of "records", so several records give stacked
                // dialogs, each with its own Pay button.
                val cast: JSONArray = response.getJSONArray("records")

                for (i in 0 until cast.length()) {
                    var notifyObjJson = cast.getJSONObject(i)

                    var customerName = notifyObjJson.getString("customerName")
                    var Billamount = notifyObjJson.getString("Billamount")
                    var Netamount = notifyObjJson.getString("Netamount")
                    var DistributorName = notifyObjJson.getString("DistributorName")
                    var Lpg_Id = notifyObjJson.getString("Lpg_Id")

                    showGasCylinderDialog(tel,operator,customerName,Billamount,Netamount,DistributorName,Lpg_Id)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Shows one bill record in a non-cancelable dialog; Pay copies billAmount into etAmount but
     * does not start a payment.
     */
    private fun showGasCylinderDialog(
        tel: String?,
        operator: String?,
        customerName: String?,
        billAmount:String?,
        netAmount: String?,
        distributorName: String?,
        lpgId: String
    ) {
        val dialog = Dialog(this, R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_gas_cylinder)
        dialog.findViewById<TextView>(R.id.tvConsumerNumber).text = "Consumer Number : $tel"
        dialog.findViewById<TextView>(R.id.tvConsumerOperator).text = "Electricity Board : $operator"
        dialog.findViewById<TextView>(R.id.tvConsumerName).text = "Customer Name : $customerName"
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt).text = "Bill Amount : "+billAmount
        dialog.findViewById<TextView>(R.id.tvConsumerBillDate).text = "Net Amount : "+netAmount
        dialog.findViewById<TextView>(R.id.tvConsumerDueDate).text = "DistributorName  : "+ distributorName
        dialog.findViewById<TextView>(R.id.tvLpgId).text = "DistributorName  : "+ lpgId

        // Only the amount field is filled; the user still has to tap Recharge and pass the full
        // confirm and PIN chain.
        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {

            etAmount.setText(billAmount)
            dialog.dismiss() }
        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Rebuilds the sheet and a fresh adapter on each tap, over the shared operator list as it
     * stands at that moment.
     */
    private fun ShowBottomSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        view.rvspinner.layoutManager = LinearLayoutManager(this)
        operatorAdapter =
            OperatorListAdapter(view.rvspinner.context, mobileRechargeModalArrayList, this)
        view.rvspinner.adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        // The content view's parent is the sheet container only after setContentView, so this
        // lookup must come after it. The peek height is in pixels.
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Wraps billPay; DEPS carries the etOptional text, and two empty strings fill fixed argument
     * positions.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator_code: String,
        cus_type: String,
        DEPS: String,
        userMobile:String,
        userPin:String,
        userPassword:String,
        appVersion:String,
        deviceId:String,
        deviceNameDet:String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, RECHARGE_API, this)
            mAPIcall.billPay(cus_id, mobile, amount, operator_code,cus_type, DEPS,"","",userMobile,userPin,userPassword,appVersion,deviceId,deviceNameDet)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRecharge.isEnabled = true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * OK clears the amount and operator text but keeps the gas number; the empty operator text
     * then blocks Recharge until an operator is picked again.
     */
    private fun showFailedRechargeDialog(response:String) {
        var builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(response)
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            etAmount.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()
        }
        var alert11 = builder1.create()
        alert11.show()
    }
    /**
     * Used for the non-true RECHARGE_API reply. It cannot be dismissed without OK, which clears
     * all three fields, opens AllRechargeReportsActivity and finishes this screen.
     */
    private fun showSuccessRechargeDialog(response:String) {
        var builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage("$response")
        builder1.setCancelable(false)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            etGasNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()
            val intent = Intent(this@GasRechargeActivity, AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }
        var alert11 = builder1.create()
        alert11.show()
    }
    /**
     * A null model is ignored and the sheet stays open. Otherwise the selection sets the visible
     * name, the trimmed payment and lookup codes, and closes the sheet.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text = mobileRechargeModal.operatorname
            operator_code = mobileRechargeModal.opcodenew.trim()
            opName = mobileRechargeModal.operatorname.trim()
            qr_opcode = mobileRechargeModal.qr_opcode.trim()
            bottomSheetDialog!!.dismiss()

        }
    }
    /**
     * Prefixes the manufacturer unless the model already starts with it (case-sensitive):
     * manufacturer "Acme" with model "X1" gives "Acme X1", while model "Acme X1" stays "Acme X1".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }


    /**
     * When the result for request code 123 returns, the USB debugging check runs again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }
    /**
     * Repeats the device checks each time the screen returns to the foreground, so a setting
     * changed while the app was in the background is picked up.
     */
    override fun onResume() {

        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
