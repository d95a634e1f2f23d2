/*
 * Runs a housing-society bill payment screen. It loads the operator list, lets the user pick an
 * operator from a bottom sheet, then makes a chain of server calls before it opens a receipt.
 * Every request goes through AppApiCalls with a string flag, and every reply comes back to
 * onAPICallCompleteListner, which picks its branch by that flag. A payment goes in a fixed order:
 * confirm dialog, PIN dialog, PIN check, duplicate-recharge check, then the bill-pay call. Each
 * step starts only from the previous step's successful reply. The chosen operator's codes live in
 * fields set by the sheet's callback, while the number, amount and optional text are read from the
 * views at the moment each request is built.
 */
package com.pelranix.esaypayall.recharge_services

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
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
import com.pelranix.esaypayall.receipt.HousingSocietyReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_housing_society.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet.view.*

import org.json.JSONObject

class HousingSocietyRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, OperatorListAdapter.ListAdapterListener {
    /**
     * These flag strings are handed to AppApiCalls and compared in onAPICallCompleteListner. A
     * reply goes only to the branch whose flag equals the one its request was created with.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    lateinit var userModel: UserModel
    /**
     * Filled from the OPERATORS_API reply and handed to a new adapter each time the sheet opens.
     * Entries are only appended here and never cleared.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()
    var bottomSheetDialog: BottomSheetDialog? = null
    lateinit var operatorAdapter: OperatorListAdapter
    /**
     * Set only in onClickAtOKButton, and reading it before that throws. The non-empty
     * operator-name checks in the button handlers prevent this, because that text is set in the
     * same callback.
     */
    private lateinit var operator_code: String
    private var opName: String? = null
    var deviceId: String = ""
    var deviceNameDet: String? = ""
    /**
     * Operator code used only for the bill-details lookup. It is set together with operator_code.
     */
    private lateinit var qr_opcode: String
    /**
     * Created by confirmPin. The CONFIRMPIN_API branch dismisses it, which relies on confirmPin
     * having run before that request was sent.
     */
    lateinit var dialog: Dialog
    /**
     * These three are filled from the nested RECHARGE_API result just before the receipt opens.
     */
    lateinit var transaction_Id: String
    lateinit var datetime: String
    lateinit var statusResponse: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar is painted black. On 21 and 22 only the
        // light-status-bar flag and the bar-background flag are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_housing_society)

        var backBtn = custToolbar.findViewById<ImageView>(R.id.ivBackBtn)
        backBtn.setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        // The signed-in user is read from JSON stored under "userModel". This screen expects it to
        // be present, because the PIN and recharge steps read ids, mobile, PIN and password from
        // it.
        val json: String? = AppPrefs.getStringPref("userModel", this)

        userModel = gson.fromJson(json, UserModel::class.java)

        // Operators are requested right away so the sheet has entries by the time the user opens
        // it. The reply is handled in the OPERATORS_API branch.
        operatorApi("housing_society")
        // Kept in a field and logged. The recharge request itself takes its device id from
        // AppCommonMethods.getDeviceId.
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)
        // Checks number, amount and operator in that order and stops at the first empty one,
        // marking it with an error. Only when all three hold text does the payment chain begin.
        btnRecharge.setOnClickListener {
            if (etHousingNumber.text.isNullOrEmpty()) {
                etHousingNumber.requestFocus()
                etHousingNumber.error = "Invalid Mobile"
            } else if (etAmount.text.toString().length == 0) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else if (tvOperatorNameRec.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else {
                showConfirmPaymentDialog()
            }
        }
        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }
        // Needs the number and an operator but not the amount. It sends qr_opcode rather than
        // operator_code.
        btnViewDetails.setOnClickListener {
            if (etHousingNumber.text.isNullOrEmpty()) {
                etHousingNumber.requestFocus()
                etHousingNumber.error = "Invalid Mobile"
            } else if (tvOperatorNameRec.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else {
                val consumerNumber = etHousingNumber.text.toString()
                getBillDetails(consumerNumber, qr_opcode)

            }

        }
    }

    /**
     * Sends the consumer number and the operator's qr_opcode through FastagInfo under the
     * GET_BILL_DETAILS flag. The reply lands in the matching branch of the listener.
     */
    private fun getBillDetails(consumerNumber: String, qr_opcode: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_BILL_DETAILS", this)
            mAPIcall.FastagInfo(consumerNumber, qr_opcode)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this,
                "Internet Error",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * First step of a payment. OK opens the PIN dialog; CANCEL or tapping outside ends the flow
     * with nothing sent.
     */
    private fun showConfirmPaymentDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for ${etHousingNumber.text}?")
        builder1.setCancelable(true)
        builder1.setPositiveButton("OK") { dialogInterface, i ->
            confirmPin()
            dialogInterface.cancel()
        }
        builder1.setNegativeButton("CANCEL") { dialogInterface, i -> dialogInterface.cancel() }


        val alert11 = builder1.create()
        alert11.show()

    }

    /**
     * Shows a PIN dialog that back and outside taps cannot close, only its Cancel link or a
     * confirmed PIN. An empty PIN keeps it open with an error. Otherwise the PIN is checked
     * against the signed-in user's mobile, not the entered housing number, and the dialog closes
     * while the request runs.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)

        val pinET = dialog.findViewById<EditText>(R.id.etPin)
        pinET.requestFocus()

        val cancel = dialog.findViewById<TextView>(R.id.tvDialogCancel)
        cancel.setOnClickListener {
            dialog.dismiss()
        }
        // Opens the keyboard with the dialog, so the already focused PIN field can be typed into
        // at once.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        );
        val tvConfirmPin = dialog.findViewById<TextView>(R.id.tvConfirmPin)
        tvConfirmPin.setOnClickListener {

            if (pinET.text.toString().length == 0) {
                pinET.requestFocus()
                pinET.error = "Please Enter Pin"
            } else {

                confirmPinApi(
                    userModel.cus_mobile, pinET.text.toString()
                )
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Second server step, started only after the PIN check succeeds. Its reply decides whether the
     * bill payment is sent.
     */
    private fun checkIfSameRecharge(
        cus_id: String, mobile: String, amount: String, operator_code: String
    ) {

        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CHECKSAMERECHARGE_API, this)

            mAPIcall.checkIfSameRecharge(
                cus_id, mobile, amount, operator_code
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this,
                "Internet Error",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Same shape as the other request helpers: it shows the progress bar, and when offline it
     * hides the bar again and shows a toast instead of calling. Each reply branch hides the bar on
     * both outcomes.
     */
    private fun confirmPinApi(
        mobile: String, pin: String
    ) {

        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, this)
            mAPIcall.verifyPin(
                mobile, pin
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this,
                "Internet Error",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Fetches the operators of the given type; onCreate passes "housing_society".
     */
    private fun operatorApi(operator_type: String) {

        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, OPERATORS_API, this)
            mAPIcall.getOperators(
                operator_type
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this,
                "Internet Error",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Single callback for every request made by this screen. Each block compares flag with one
     * constant. A null flag matches none of them, and because the flags differ at most one block
     * runs. Status checks use contains, so any status string holding "true" counts as success.
     * Fields are read with getString and getJSONObject, which throw when a key is absent.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val resultArray = jsonObject.getJSONArray("result")
                val length = resultArray.length()
                // Each result entry becomes an OperatorsModel through Gson and is appended. An
                // entry with no operatorname stops the loop with an exception, because getString
                // requires the key.
                for (index in 0 until length) {
                    val notifyObjJson = resultArray.getJSONObject(index)
                    val myModal: OperatorsModel?
                    val operatorname = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatorname)
                    myModal =
                        Gson().fromJson(notifyObjJson.toString(), OperatorsModel::class.java)

                    mobileRechargeModalArrayList.add(myModal)
                }


            } else {
                progress_bar.visibility = View.INVISIBLE

            }
        }
        // When the duplicate check passes, the payment request is built from the views as they are
        // now, plus the user's stored id, type, mobile, PIN and password.
        if (flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                val cus_id = userModel.cus_id
                val mobile = etHousingNumber.text.toString()
                val amount = etAmount.text.toString()

                val opCode = operator_code
                val cus_type = userModel.cus_type
                val optional1 = etOptional.text.toString()
                val userMobile = userModel.cus_mobile
                val userPin = userModel.cus_pin
                val userPassword = userModel.cus_pass
                // Throws if no "version" preference is stored, so in that case the payment request
                // is never built.
                val apVersion = AppPrefs.getStringPref("version", this)!!
                rechargeAPi(
                    cus_id,
                    mobile,
                    amount,
                    opCode,
                    cus_type,
                    optional1,
                    userMobile,
                    userPin,
                    userPassword,
                    apVersion.toString(),
                    AppCommonMethods.getDeviceId(this),
                    AppCommonMethods.getDeviceName()
                )
            } else {
                progress_bar.visibility = View.INVISIBLE
                val message = jsonObject.getString("message")
                // A failed duplicate check shows the server's message. OK in that dialog clears
                // the number, amount and operator text.
                showFailedRechargeDialog(message)
            }
        }
        if (flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")

            Log.e("status", status)
            Log.e("message", message)
            // A valid PIN moves on to the duplicate check with the current number, amount and
            // operator_code. Any other status shows the server message as a toast and the chain
            // stops.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                val cus_id = userModel.cus_id
                val mobile = etHousingNumber.text.toString()
                val amount = etAmount.text.toString()
                val operator_code = operator_code
                checkIfSameRecharge(
                    cus_id, mobile, amount, operator_code
                )
                dialog.dismiss()
            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(this, message)
                dialog.dismiss()
            }
        }
        if (flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A true status carries result.mess. A nested result object is present only with a
            // recorded transaction; without it the message is just shown as a toast and the screen
            // stays open.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val resultObj = jsonObject.getJSONObject("result")
                val message = resultObj.getString("mess")
                if (resultObj.has("result")) {
                    val resultObj = resultObj.getJSONObject("result")

                    transaction_Id = resultObj.getString("recid")
                    datetime = resultObj.getString("date")
                    statusResponse = resultObj.getString("status")
                    // All three status branches build the same bundle and open the same receipt.
                    // SUCCESS, FAILED and any other value differ only in the status string passed
                    // along.
                    if (statusResponse == "SUCCESS") {
                        toast(this, message)
                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Housing Society")
                        bundle.putString("number", etHousingNumber.text.toString())
                        bundle.putString("operator", tvOperatorNameRec.text.toString())
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", etAmount.text.toString())
                        val intent = Intent(this, HousingSocietyReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        // Finishing removes this form, so going back from the receipt does not
                        // return to it.
                        finish()
                    } else if (statusResponse == "FAILED") {
                        toast(this, message)
                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Housing Society")
                        bundle.putString("number", etHousingNumber.text.toString())
                        bundle.putString("operator", tvOperatorNameRec.text.toString())
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", etAmount.text.toString())
                        val intent = Intent(this, HousingSocietyReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    } else {

                        toast(this, message)
                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Housing Society")
                        bundle.putString("number", etHousingNumber.text.toString())
                        bundle.putString("operator", tvOperatorNameRec.text.toString())
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", etAmount.text.toString())
                        val intent = Intent(this, HousingSocietyReceiptActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()
                    }

                } else {
                    toast(this, message)
                }


            } else {
                // A status without "true" shows the top-level message in a dialog that ends on the
                // reports screen.
                progress_bar.visibility = View.INVISIBLE
                val message = jsonObject.getString("message")
                showSuccessRechargeDialog(message)
            }
        }
        if (flag.equals("GET_BILL_DETAILS")) {
            Log.e("GET_BILL_DETAILS", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val resultObj = jsonObject.getJSONObject("result")
                val tel = resultObj.getString("tel")
                val operator = resultObj.getString("operator")
                val recordsArray = resultObj.getJSONArray("records")
                val length = recordsArray.length()
                for (i in 0 until length) {
                    val individualJsonObj = recordsArray.getJSONObject(i)
                }


            } else {
                progress_bar.visibility = View.INVISIBLE

            }
        }
    }

    /**
     * Builds a fresh sheet on every tap over the shared operator list. If the operators reply has
     * not arrived yet, the sheet shows whatever the list holds at that moment. The chosen row
     * comes back through onClickAtOKButton.
     */
    private fun ShowBottomSheet() {
        val bottomView = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val rvspinner: RecyclerView = bottomView.findViewById(R.id.rvspinner)
        rvspinner.layoutManager = LinearLayoutManager(this)
        operatorAdapter = OperatorListAdapter(
            rvspinner.context, mobileRechargeModalArrayList, this
        )
        bottomView.rvspinner.adapter = operatorAdapter

        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(bottomView)
        val parent = bottomView.parent as View
        val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(parent)
        // Peek height is in pixels, so the part visible before dragging varies with screen
        // density.
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }


    /**
     * Final server step, reached only from a successful duplicate check. The two empty strings
     * fill billPay's seventh and eighth arguments.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        optional1: String,
        userMobile: String,
        userPin: String,
        userPassword: String,
        apVersion: String,
        deviceId: String,
        deviceName: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, RECHARGE_API, this)
            mAPIcall.billPay(
                cus_id,
                mobile,
                amount,
                operator,
                cus_type,
                optional1,
                "",
                "",
                userMobile,
                userPin,
                userPassword,
                apVersion,
                deviceId,
                deviceName

            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this,
                "Internet Error",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Cancelable dialog for a rejected duplicate check. OK clears the three inputs, while
     * operator_code and qr_opcode keep their old values until another operator is picked.
     */
    private fun showFailedRechargeDialog(message: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(message)
        builder1.setCancelable(true)

        builder1.setPositiveButton("OK") { dialogInterface, i ->
            etHousingNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialogInterface.cancel()
        }

        val alert11 = builder1.create()
        alert11.show()

    }

    /**
     * Non-cancelable dialog used for a RECHARGE_API status without "true". OK clears the inputs,
     * opens AllRechargeReportsActivity and finishes this screen.
     */
    private fun showSuccessRechargeDialog(message: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage("$message")
        builder1.setCancelable(false)

        builder1.setPositiveButton("OK") { dialogInterface, i ->
            etHousingNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialogInterface.cancel()
            val intent = Intent(this, AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }

        val alert11 = builder1.create()
        alert11.show()

    }

    /**
     * Called by the adapter when a row is confirmed. A null model is ignored and the sheet stays
     * open. Otherwise the name is shown, the trimmed codes are stored, and the sheet created by
     * ShowBottomSheet is closed.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text = mobileRechargeModal.operatorname
            operator_code = mobileRechargeModal.opcodenew.trim().toString()
            opName = mobileRechargeModal.operatorname.trim().toString()
            qr_opcode = mobileRechargeModal.qr_opcode.trim().toString()
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Returns the model alone when it already starts with the manufacturer; the match is
     * case-sensitive. With manufacturer "Maker", model "Maker 5" gives "Maker 5" and model "M5"
     * gives "Maker M5".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer + " " + model
    }

    /**
     * The three environment checks run on every resume, not only at creation, so they repeat each
     * time the user comes back to this screen.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = this.packageManager
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking();
    }
}
