/*
 * Drives a cable TV recharge screen. It loads the stored user, fetches the cable_tv operator list,
 * lets the user pick an operator from a bottom sheet, and then runs a chain of network calls that
 * ends on a receipt screen. The chain runs in a fixed order: confirm dialog, PIN dialog, PIN
 * check, same-recharge check, then the bill payment. Each network step is started from
 * onAPICallCompleteListner once the previous response reports a true status. Every request is an
 * AppApiCalls instance tagged with a flag string, and that flag is how the single callback tells
 * the responses apart, while the chosen operator codes and the form fields are the shared state
 * each step reads.
 */
package com.pelranix.esaypayall.recharge_services

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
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
import com.pelranix.esaypayall.receipt.CableTvReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_cable_tvrecharge.*
import kotlinx.android.synthetic.main.layout_list_bottomsheet.view.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both the network callback and the operator list listener, so AppApiCalls and
 * OperatorListAdapter both report back into this activity.
 */
class CableTVRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {
    /**
     * Flag strings handed to AppApiCalls and compared against the returned flag in
     * onAPICallCompleteListner, so each must stay distinct; the bill-details flag is written
     * inline as GET_BILL_DETAILS in both places instead.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    /**
     * Operators parsed from the OPERATORS_API response. The bottom sheet adapter is built over
     * this same list, which this class only appends to and never clears.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()
    /**
     * Assigned only in onClickAtOKButton, so reading it before an operator is picked throws; the
     * button handlers guard it indirectly by checking the operator name text that the same
     * callback fills.
     */
    private lateinit var operator_code: String
    /**
     * Also assigned only in onClickAtOKButton and read by the View Details handler, under the same
     * operator-name guard as operator_code.
     */
    private lateinit var qr_opcode: String
    lateinit var operatorAdapter: OperatorListAdapter
    lateinit var userModel: UserModel
    /**
     * PIN dialog, created anew on each confirmPin call and dismissed again in the CONFIRMPIN_API
     * branch.
     */
    lateinit var dialog: Dialog
    /**
     * statusResponse, datetime and transaction_Id are filled from the nested recharge result and
     * forwarded to the receipt screen.
     */
    lateinit var statusResponse: String
    lateinit var datetime: String
    lateinit var transaction_Id: String
    private var opName: String? = null

    /**
     * Recreated by each ShowBottomSheet call; onClickAtOKButton dismisses whichever sheet is
     * current.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * deviceId and deviceNameDet are only logged in this class; the recharge request takes its
     * device values from AppCommonMethods instead.
     */
    var deviceId = ""
    var deviceNameDet: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 23 and above get a black status bar. API 21 and 22 only get light status bar icons
        // plus the bar background flag, and older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources!!.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_cable_tvrecharge)

        // Runs the USB debugging, root and proxy checker classes before any other screen setup;
        // onResume repeats the same three calls.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = this.packageManager
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        var mToolbar = findViewById<Toolbar>(R.id.custToolbar)
        var ivBack = mToolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBack.setOnClickListener {
            onBackPressed() // navigates to previous activity
        }
        val gson = Gson()
        // Reads the user JSON saved under the userModel key. Every later request takes customer
        // id, mobile, type, pin and password from this model, so a missing entry leaves nothing
        // usable for those steps.
        val json: String? = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // Requested once per activity creation, so the operator list is filled from this single
        // response.
        operatorApi("cable_tv")

        // Reads ANDROID_ID through Settings.System.getString, passing the key name defined on
        // Settings.Secure.
        deviceId = android.provider.Settings.System.getString(
            this.contentResolver,
            android.provider.Settings.Secure.ANDROID_ID
        )

        Log.e("DEVICE ID", "" + deviceId)

        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)

        // Checks run in order: number, then amount, then operator. The first empty field gets
        // focus and an error, and the rest are skipped. Only emptiness is tested, not format or
        // range.
        btnRecharge.setOnClickListener {
            if (etTVNumber.text.isNullOrEmpty()) {
                etTVNumber.requestFocus()
                etTVNumber.setError("Invalid Mobile")
            } else if (etAmount!!.text.toString().length == 0) {
                etAmount.requestFocus()
                etAmount.setError("Invalid Amount")
            } else if (tvOperatorNameRec!!.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.setError("Invalid Operator")
            } else {
                showConfirmPaymentDialog()
            }
        }

        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }

        // Same checks as the recharge button minus the amount; qr_opcode is read after them for
        // the same reason operator_code is.
        btnViewDetails.setOnClickListener {
            if (etTVNumber.text.isNullOrEmpty()) {
                etTVNumber.requestFocus()
                etTVNumber.setError("Invalid Mobile")
            } else if (tvOperatorNameRec!!.text.toString().length == 0) {
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.setError("Invalid Operator")
            } else {
                val consumerNumber = etTVNumber.text.toString()
                getBillDetails(consumerNumber, qr_opcode)
            }
        }
    }

    /**
     * Shows the progress bar, then either starts the FastagInfo call tagged GET_BILL_DETAILS or,
     * when offline, hides the bar again and toasts. The reply is handled in the GET_BILL_DETAILS
     * branch of onAPICallCompleteListner.
     */
    private fun getBillDetails(consumerNumber: String, qrOpcode: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall: AppApiCalls = AppApiCalls(this, "GET_BILL_DETAILS", this)
            mAPIcall.FastagInfo(consumerNumber, qrOpcode)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * First step of the payment chain. OK opens the PIN dialog, while CANCEL or a dismissal ends
     * the flow with nothing sent.
     */
    private fun showConfirmPaymentDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for " + etTVNumber.text + "?")
        builder1.setCancelable(true)

        builder1.setPositiveButton("OK") { dialog, id ->
            confirmPin()
            dialog.cancel()
        }

        builder1.setNegativeButton("CANCEL") { dialog, id ->
            dialog.cancel()

        }

        val alert11 = builder1.create()
        alert11.show()

    }


    /**
     * Builds a non-cancelable PIN dialog: back presses and outside taps do not close it, only the
     * cancel text or a submitted PIN does.
     */
    fun confirmPin() {

        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
        }
        // Asks for the soft keyboard to appear with the dialog, so the focused PIN field can be
        // typed into at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            // An empty PIN shows an error and keeps the dialog open. Any non-empty PIN is sent,
            // and the dialog closes before the response arrives.
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length == 0) {
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            } else {
                // The PIN is verified against the stored user's mobile, not the consumer number
                // typed on the form.
                confirmPinApi(userModel.cus_mobile, dialog.findViewById<EditText>(R.id.etPin).text.toString())
                dialog.dismiss()
            }
        }

        dialog.show()


    }

    /**
     * Second network step. It is started only after a true PIN response, and a true reply to it
     * starts the payment.
     */
    private fun checkIfSameRecharge(cusId: String, mobile: String, amount: String, operatorCode: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall: AppApiCalls = AppApiCalls(this, CHECKSAMERECHARGE_API, this)
            mAPIcall.checkIfSameRecharge(cusId, mobile, amount, operatorCode)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sends the PIN check under CONFIRMPIN_API; offline, it hides the progress bar and toasts, and
     * the chain stops there.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall: AppApiCalls = AppApiCalls(this, CONFIRMPIN_API, this)
            mAPIcall.verifyPin(mobile, pin)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Loads operators of the given type; results arrive under OPERATORS_API. Offline, the list
     * stays empty and the bottom sheet opens with no entries.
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
     * Single callback for all five request flags. Each branch parses result as JSON and reads
     * status, and any status string containing true counts as success. The org.json getters throw
     * on a missing key, and nothing in this method catches that.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", result)
            var jsonObject: JSONObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            // Each array entry is mapped whole onto OperatorsModel with Gson; the operatorname
            // read just above is only logged.
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var resultjsonArray: JSONArray = jsonObject.getJSONArray("result")

                val size: Int = resultjsonArray.length()
                for (i in 0 until size) {
                    val notifyObjJson: JSONObject = resultjsonArray.getJSONObject(i)
                    val operator_name = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", "" + operator_name)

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

        // On success, reads the form fields at this moment rather than the values present when OK
        // was pressed, so any edit made while the earlier requests ran is what gets paid.
        if (flag.equals(CHECKSAMERECHARGE_API)) {
            Log.e("CHECKSAMERECHARGE_API", result)
            var jsonObject: JSONObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cusid = userModel.cus_id
                val mobile = etTVNumber.text.toString()
                val amount = etAmount.text.toString()
                val cusType = userModel.cus_type
                val optional = etOptional.text.toString()
                val userMobile = userModel.cus_mobile
                val userPin = userModel.cus_pin
                val userPassword = userModel.cus_pass
                val version = AppPrefs.getStringPref("version", this)

                // The version preference must exist, because the !! throws when it is null.
                rechargeAPi(
                    cusid, mobile, amount, operator_code, cusType, optional, userMobile, userPin,
                    userPassword, version!!.toString(), AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName()
                )
            } else {
                // Shows the server message; OK on that dialog clears the number, amount and
                // operator name.
                progress_bar.visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showFailedRechargeDialog(response)
            }
        }

        // On success the chain moves to the same-recharge check. Either way the PIN dialog is
        // dismissed again, even though the submit handler already dismissed it.
        if (flag.equals(CONFIRMPIN_API)) {
            Log.e("CONFIRMPIN_API", result)
            var jsonObject: JSONObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            var messageCode = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                val cusid = userModel.cus_id
                val mobile = etTVNumber.text.toString()
                val amount = etAmount.text.toString()
                checkIfSameRecharge(cusid, mobile, amount, operator_code)
                dialog.dismiss()

            } else {
                progress_bar.visibility = View.INVISIBLE
                toast(messageCode)
                dialog.dismiss()
            }
        }

        if (flag.equals(RECHARGE_API)) {
            Log.e("RECHARGE_API", result)
            var jsonObject: JSONObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                // A true outer status does not finish the flow by itself. The nested result object
                // must also be present; otherwise only the mess text is toasted and the screen
                // stays open.
                val resultObject = jsonObject.getJSONObject("result")
                val message = resultObject.getString("mess")
                if (resultObject.has("result")) {
                    val resultobj = resultObject.getJSONObject("result")
                    transaction_Id = resultobj.getString("recid")
                    datetime = resultobj.getString("date")
                    statusResponse = resultobj.getString("status")
                    // SUCCESS, FAILED and any other status build the same bundle and open the
                    // receipt. The status value itself is passed along so the receipt screen can
                    // tell them apart, and each branch finishes this activity.
                    if (statusResponse == "SUCCESS") {
                        toast(message)
                        val args = Bundle()
                        args.putString("status", statusResponse)
                        args.putString("service", "Cable Tv")
                        args.putString("number", etTVNumber!!.text.toString())
                        args.putString("operator", tvOperatorNameRec!!.text.toString())
                        args.putString("datetime", datetime)
                        args.putString("transactionId", transaction_Id)
                        args.putString("amount", etAmount!!.text.toString())
                        var intent: Intent =
                            Intent(this, CableTvReceiptActivity::class.java)
                        intent.putExtras(args)
                        startActivity(intent)
                        finish()

                    } else if (statusResponse == "FAILED") {
                        toast(message)
                        val args = Bundle()
                        args.putString("status", statusResponse)
                        args.putString("service", "Cable Tv")
                        args.putString("number", etTVNumber!!.text.toString())
                        args.putString("operator", tvOperatorNameRec!!.text.toString())
                        args.putString("datetime", datetime)
                        args.putString("transactionId", transaction_Id)
                        args.putString("amount", etAmount!!.text.toString())
                        var intent: Intent =
                            Intent(this, CableTvReceiptActivity::class.java)
                        intent.putExtras(args)
                        startActivity(intent)
                        finish()
                    } else {
                        toast(message)
                        val args = Bundle()
                        args.putString("status", statusResponse)
                        args.putString("service", "Cable Tv")
                        args.putString("number", etTVNumber!!.text.toString())
                        args.putString("operator", tvOperatorNameRec!!.text.toString())
                        args.putString("datetime", datetime)
                        args.putString("transactionId", transaction_Id)
                        args.putString("amount", etAmount!!.text.toString())
                        var intent: Intent =
                            Intent(this, CableTvReceiptActivity::class.java)
                        intent.putExtras(args)
                        startActivity(intent)
                        finish()

                    }

                } else {
                    toast(message)
                }
            } else {
                // A non-true outer status shows the message in the non-cancelable dialog whose OK
                // clears the form and opens the recharge reports.
                progress_bar.visibility = View.INVISIBLE
                val message = jsonObject.getString("message")
                showSuccessRechargeDialog(message)
            }
        }

        // Requires result, with tel, operator and records inside it; a missing key throws. The
        // values read here stay in local variables.
        if (flag.equals("GET_BILL_DETAILS")) {
            Log.e("GET_BILL_DETAILS", result)
            var jsonObject: JSONObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val resultObject = jsonObject.getJSONObject("result")
                val lastBillDate = resultObject.getString("tel")
                val lastTransactionId = resultObject.getString("operator")

                val jsonArray = resultObject.getJSONArray("records")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)

                }

            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }


    }

    /**
     * Builds a fresh sheet and adapter on each call over the shared operator list, so reopening
     * shows the same entries. Picks report back through onClickAtOKButton.
     */
    private fun ShowBottomSheet() {
        val view: View = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val recyclerView: RecyclerView = view.rvspinner

        recyclerView.setLayoutManager(LinearLayoutManager(this))
        operatorAdapter = OperatorListAdapter(
            recyclerView.getContext(),
            mobileRechargeModalArrayList, this
        )
        view.rvspinner.adapter = operatorAdapter

        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)

        bottomSheetDialog!!.setContentView(view)
        // The behavior is taken from the content view's parent, the sheet container, so it only
        // exists after setContentView. The peekHeight of 600 is in pixels.
        val bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Final network step. The two empty strings fill billPay slots this screen does not supply,
     * and the arguments must follow billPay's parameter order exactly.
     */
    private fun rechargeAPi(
        cusid: String,
        mobile: String,
        amount: String,
        operatorCode: String,
        cusType: String,
        optional1: String,
        userMobile: String,
        userPin: String,
        userPassword: String,
        appversion: String,
        deviceId: String,
        deviceName: String
    ) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall: AppApiCalls = AppApiCalls(this, RECHARGE_API, this)
            mAPIcall.billPay(
                cusid, mobile, amount, operatorCode, cusType, optional1, "",
                "", userMobile, userPin, userPassword, appversion, deviceId, deviceName
            )
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Used when the same-recharge check returns a non-true status. The dialog is cancelable, and
     * OK resets the three form fields so the user starts over.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(response)
        builder1.setCancelable(true)

        builder1.setPositiveButton("OK") { dialog, id ->
            etTVNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()

        }

        val alert11 = builder1.create()
        alert11.show()
    }


    /**
     * Shown for a non-true recharge status. It is not cancelable, so the user must press OK, which
     * clears the form, opens the recharge reports and closes this screen.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage("" + response)
        builder1.setCancelable(false)

        builder1.setPositiveButton("OK") { dialog, id ->
            etTVNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()

            val intent = Intent(this, AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }

        val alert11 = builder1.create()
        alert11.show()
    }


    /**
     * A null pick is ignored and the sheet stays open. Otherwise the three codes are trimmed and
     * stored; the !! means a model with a null opcodenew, operatorname or qr_opcode throws before
     * the sheet is dismissed.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text = mobileRechargeModal.operatorname
            operator_code = mobileRechargeModal.opcodenew!!.trim().toString()
            opName = mobileRechargeModal.operatorname!!.trim().toString()
            qr_opcode = mobileRechargeModal.qr_opcode!!.trim().toString()

            bottomSheetDialog!!.dismiss()

        }

    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. For example,
     * manufacturer Maker with model Maker One gives Maker One, and model One gives Maker One. The
     * startsWith test is case-sensitive, so maker One would become Maker maker One.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            manufacturer + " " + model
        }
    }


    /**
     * Only request code 123 is handled, and it reruns the USB debugging check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            123 -> {
                UsbDebuggingChecker().checkUsbDebuggingStatus(this)
            }
        }
    }


    /**
     * Reruns the three device checks each time the screen returns to the foreground. This includes
     * the first start, so on launch they run twice: once in onCreate and once here.
     */
    override fun onResume() {
        super.onResume()

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = this.packageManager
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

    }

}
