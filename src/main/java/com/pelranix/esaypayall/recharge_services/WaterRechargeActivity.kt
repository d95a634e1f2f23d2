/*
 * Runs a water bill recharge screen: it loads WATER operators, lets the user pick one from a
 * bottom sheet, and pays the bill through a chain of server calls. Each request goes through a
 * fresh AppApiCalls tagged with a flag string, and every reply comes back through
 * onAPICallCompleteListner, which branches on that flag. The payment path runs in a fixed order:
 * form check, confirm dialog, PIN dialog, CONFIRMPIN_API, CHECKSAMERECHARGE_API, then
 * RECHARGE_API, and each step starts only after the previous reply reports a true status. State
 * shared between steps lives in fields: the operator list, the chosen operator codes, the PIN
 * dialog and the parsed user. Root, USB debugging and proxy checks run when the screen is created
 * and again on every resume.
 */
package com.pelranix.esaypayall.recharge_services

import android.annotation.SuppressLint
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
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
import com.pelranix.esaypayall.receipt.WaterReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Acts both as the network callback, so every AppApiCalls created here reports back to this
 * object, and as the operator list callback, so picking a row in the bottom sheet lands in
 * onClickAtOKButton.
 */
class WaterRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {

    /**
     * Flag strings passed to AppApiCalls and echoed back as the flag argument of
     * onAPICallCompleteListner; a reply is routed only by comparing against these values, so each
     * request type needs its own distinct value.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"
    /**
     * Filled only by the OPERATORS_API reply, which appends and never clears, and handed to each
     * new OperatorListAdapter; before that reply arrives the bottom sheet opens with an empty
     * list.
     */
    var mobileRechargeModalArrayList: kotlin.collections.ArrayList<OperatorsModel> = ArrayList()
    lateinit var operatorAdapter: OperatorListAdapter
    var bottomSheetDialog: BottomSheetDialog? = null
    lateinit var userModel: UserModel
    lateinit var dialog: Dialog
    /**
     * Assigned only in onClickAtOKButton; reading operator_code or qr_opcode before an operator is
     * picked throws UninitializedPropertyAccessException, which the non-empty operator label
     * checks are meant to prevent.
     */
    private lateinit var operator_code: String
    private lateinit var opName: String
    /**
     * Filled from the nested result object of a RECHARGE_API reply and then copied into the
     * receipt extras.
     */
    lateinit var statusResponse: String
    lateinit var transaction_Id: String
    /**
     * Set from the Android ID in onCreate and only logged here; the recharge request takes its
     * device id from AppCommonMethods.getDeviceId instead.
     */
    var deviceId: String = ""
    private lateinit var qr_opcode: String
    var deviceNameDet: String? = ""

    lateinit var datetime: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On API 23 and up the status bar is painted black; on API 21 and 22 only the light status
        // bar flag and the bar background flag are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        setContentView(R.layout.activity_water_recharge)


        // These device checks run before the user model is read or any request is sent; onResume
        // repeats them, so on first launch they run twice in a row.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        val packageManager: PackageManager = packageManager
        val mRootDetector = RootDetector(packageManager)
        mRootDetector.showMessageIsRootApp(this)


        ProxyChecker(this).startChecking()
        val defaultToolbar = findViewById<Toolbar>(R.id.custToolbar)
        val ivBackBtn = defaultToolbar.findViewById<ImageView>(R.id.ivBackBtn)

        ivBackBtn.setOnClickListener {

            onBackPressed()
        }

        // userModel must be parsed before any request, because the PIN, duplicate check and
        // recharge steps all read cus_mobile, cus_id, cus_type, cus_pin and cus_pass from it.
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // Requested once per activity instance; the reply fills mobileRechargeModalArrayList for
        // the operator bottom sheet.
        operatorApi("WATER")

        @SuppressLint("HardwareIds") val androidId: String = Settings.System.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
        deviceId = androidId
        Log.e("DEVICE ID", "" + deviceId)

        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)



        // Fields are checked in order (number, amount, operator), and only the first empty one
        // gets focus and an error, so at most one message shows per tap. The amount is only
        // checked for emptiness, not for being numeric.
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {

            if (findViewById<EditText>(R.id.etWaterNumber).text.isNullOrEmpty()) {
                findViewById<EditText>(R.id.etWaterNumber).requestFocus()
                findViewById<EditText>(R.id.etWaterNumber).error = "Invalid Mobile"
            } else if (findViewById<EditText>(R.id.etAmount).text.toString().isEmpty()) {
                findViewById<EditText>(R.id.etAmount).requestFocus()
                findViewById<EditText>(R.id.etAmount).error = "Invalid Amount"
            } else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error = "Invalid Operator"
            } else {
                showConfirmPaymentDialog()
            }
        }

        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {

            ShowBottomSheet()
        }


        // Same number and operator checks as the recharge button, minus the amount, because the
        // bill lookup needs only the consumer number and qr_opcode.
        findViewById<Button>(R.id.btnViewDetails).setOnClickListener {

            if (findViewById<EditText>(R.id.etWaterNumber).text.isNullOrEmpty()) {
                findViewById<EditText>(R.id.etWaterNumber).requestFocus()
                findViewById<EditText>(R.id.etWaterNumber).error = "Invalid Mobile"
            } else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error = "Invalid Operator"
            } else {
                var consumerNumber: String = findViewById<EditText>(R.id.etWaterNumber).text.toString()
                getBillDetails(consumerNumber, qr_opcode)
            }
        }

    }

    /**
     * Sends the lookup through AppApiCalls.FastagInfo tagged GET_BILL_DETAILS. With no network it
     * hides the progress bar at once and shows a toast, since no reply will come to hide it.
     */
    private fun getBillDetails(consumerNumber: String, qr_opcode: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall = AppApiCalls(this, "GET_BILL_DETAILS", this)
            mAPIcall.FastagInfo(
                consumerNumber, qr_opcode
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * First gate of the payment path: OK opens the PIN dialog, while CANCEL or a tap outside
     * (cancelable is true) stops the flow with nothing sent.
     */
    private fun showConfirmPaymentDialog() {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for " + findViewById<EditText>(R.id.etWaterNumber).text + "?")
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->

            confirmPin()

            dialog.cancel()
        }

        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id -> dialog.cancel() }

        val alert11 = builder1.create()
        alert11.show()
    }


    /**
     * Builds a fresh dialog on each call and stores it in the shared dialog field, which the
     * CONFIRMPIN_API reply later dismisses. setCancelable(false) means only the Cancel text or a
     * valid submit closes it.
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
        // Asks for the soft keyboard to be shown with the dialog so the already focused PIN field
        // is ready for typing.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {

            // An empty PIN keeps the dialog open with an error and sends nothing. Otherwise the
            // PIN goes out with the user's mobile and the dialog closes at once, before the reply
            // arrives.
            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()) {

                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"

            } else {

                confirmPinApi(
                    userModel.cus_mobile,
                    dialog.findViewById<EditText>(R.id.etPin).text.toString()
                )

                dialog.dismiss()
            }
        }

        dialog.show()
    }

    /**
     * Second server step, run only after the PIN is accepted: sends customer id, number, amount
     * and operator code tagged CHECKSAMERECHARGE_API; only a true status in the reply starts the
     * actual recharge.
     */
    private fun checkIfSameRecharge(cus_id: String, mobile: String, amount: String,operator_code: String) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall =
                AppApiCalls(
                    this,
                    CHECKSAMERECHARGE_API,
                    this
                )
            mAPIcall.checkIfSameRecharge(
                cus_id,
                mobile,
                amount,
                operator_code
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Sends the user's mobile and the typed PIN tagged CONFIRMPIN_API; the reply decides whether
     * the duplicate check runs.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall =
                AppApiCalls(
                    this,
                    CONFIRMPIN_API,
                    this
                )
            mAPIcall.verifyPin(
                mobile,
                pin
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Requests the operator list for the given type; onCreate passes "WATER", and the reply is
     * parsed under OPERATORS_API.
     */
    private fun operatorApi(operator_type: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall =
                AppApiCalls(
                    this,
                    OPERATORS_API,
                    this
                )
            mAPIcall.getOperators(
                operator_type,
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Single entry point for every reply; each if block matches one flag and parses result as
     * JSON. JSONObject throws on non-JSON text and getString throws when a key is missing.
     * status.contains("true") accepts any value that contains that text, so "true" passes and
     * "false" does not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == OPERATORS_API) {
            Log.e("OPERATORS_API", result)
            val jsonObject = JSONObject(result)

            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE

                // Each element of the result array is logged by operatorname and then mapped whole
                // by Gson into an OperatorsModel, so the adapter gets every field the server
                // sends, including opcodenew and qr_opcode.
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()

                for (examindex in 0 until length) {
                    var notifyObjJson = cast.getJSONObject(examindex)
                    var operatorname = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatorname)

                    val gson2 = Gson()
                    var mobilerechModal =
                        gson2.fromJson(
                            notifyObjJson.toString(),
                            OperatorsModel::class.java
                        )
                    mobileRechargeModalArrayList.add(mobilerechModal)
                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            }
        }
        if (flag == "GET_BILL_DETAILS") {
            Log.e("GET_BILL_DETAILS", result)

            val jsonObject = JSONObject(result)

            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE

                var resultObject = jsonObject.getJSONObject("result")
                var tel: String = resultObject.getString("tel")
                var operatorName = resultObject.getString("operator")
                val cast = resultObject.getJSONArray("records")
                val length = cast.length()

                for (i in 0 until length) {
                    var notifyObjJson =
                        cast.getJSONObject(i)
                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            }
        }

        // On a true status the request values are read again from the views at this moment, so
        // edits made while the earlier calls were running are what get sent.
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API", result)

            val jsonObject = JSONObject(result)

            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE

                var cus_id: String = userModel.cus_id
                var mobile: String = findViewById<EditText>(R.id.etWaterNumber).text.toString()
                var amount: String = findViewById<EditText>(R.id.etAmount).text.toString()
                var operator_Code: String = operator_code
                var cus_type: String = userModel.cus_type
                var optional1: String = findViewById<EditText>(R.id.etOptional).text.toString()
                var userMobile: String = userModel.cus_mobile
                var userPin: String = userModel.cus_pin
                var userPassword: String = userModel.cus_pass
                // The !! assumes a "version" preference was stored earlier; if it is missing this
                // throws before the recharge request goes out.
                var app_version: String =
                    AppPrefs.getStringPref("version", this)!!


                rechargeAPi(
                    cus_id,
                    mobile,
                    amount,
                    operator_Code,
                    cus_type,
                    optional1,
                    userMobile,
                    userPin,
                    userPassword,
                    app_version,
                    AppCommonMethods.getDeviceId(this),
                    AppCommonMethods.getDeviceName()
                )

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    android.view.View.INVISIBLE

                // A non-true status carries a server "message" that is shown in a dialog whose OK
                // clears the form and leaves the user on this screen.
                var secondPageResp: String = jsonObject.getString("message")
                showFailedRechargeDialog(secondPageResp)
            }

        }
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)

            val jsonObject = JSONObject(result)

            val status: String = jsonObject.getString("status")
            // message is read before the status check so both branches can use it; a reply without
            // "message" throws here even when status is true.
            var messageCode: String = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE

                var cus_id: String = userModel.cus_id
                var mobile: String = findViewById<EditText>(R.id.etWaterNumber).text.toString()
                var amount: String = findViewById<EditText>(R.id.etAmount).text.toString()


                // The duplicate check reuses operator_code from the selected operator; its reply
                // then drives rechargeAPi.
                checkIfSameRecharge(
                    cus_id,
                    mobile,
                    amount,
                    operator_code
                )

                dialog.dismiss()

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    android.view.View.INVISIBLE

                // On rejection the server message is shown and the user must tap the recharge
                // button again to restart from the confirm dialog.
                toast(this@WaterRechargeActivity, messageCode)
                dialog.dismiss()
            }

        }

        if (flag == RECHARGE_API) {
            Log.e("RECHARGE_API", result)

            val jsonObject = JSONObject(result)

            val status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE

                // A true status still nests the outcome: result.mess is the text to toast, and
                // result.result, when present, holds recid, date and the final status string.
                var thirdPageObj: JSONObject = jsonObject.getJSONObject("result")
                var message: String = thirdPageObj.getString("mess")

                if (thirdPageObj.has("result")) {
                    var resultObj: JSONObject = thirdPageObj.getJSONObject("result")
                    transaction_Id = resultObj.getString("recid")
                    datetime = resultObj.getString("date")
                    statusResponse = resultObj.getString("status")


                    // SUCCESS, FAILED and any other status all build the same extras (status,
                    // service "Water", number, operator label, datetime, transactionId, amount),
                    // open WaterReceiptActivity and finish this screen; the status value itself
                    // tells the receipt which outcome it shows.
                    if (statusResponse == "SUCCESS") {
                        toast(this@WaterRechargeActivity, message)

                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Water")
                        bundle.putString(
                            "number",
                            findViewById<EditText>(R.id.etWaterNumber).text.toString()
                        )
                        bundle.putString(
                            "operator",
                            findViewById<TextView>(R.id.tvOperatorNameRec).text.toString()
                        )
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())

                        val intent = Intent(this, WaterReceiptActivity::class.java)

                        intent.putExtras(bundle)

                        startActivity(intent)
                        finish()
                    } else if (statusResponse == "FAILED") {
                        toast(this@WaterRechargeActivity, message)

                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Water")
                        bundle.putString(
                            "number",
                            findViewById<EditText>(R.id.etWaterNumber).text.toString()
                        )
                        bundle.putString(
                            "operator",
                            findViewById<TextView>(R.id.tvOperatorNameRec).text.toString()
                        )
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())

                        val intent = Intent(this, WaterReceiptActivity::class.java)

                        intent.putExtras(bundle)

                        startActivity(intent)
                        finish()
                    } else {
                        toast(this@WaterRechargeActivity, message)

                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Water")
                        bundle.putString(
                            "number",
                            findViewById<EditText>(R.id.etWaterNumber).text.toString()
                        )
                        bundle.putString(
                            "operator",
                            findViewById<TextView>(R.id.tvOperatorNameRec).text.toString()
                        )
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())

                        val intent = Intent(this, WaterReceiptActivity::class.java)

                        intent.putExtras(bundle)

                        startActivity(intent)
                        finish()
                    }
                } else {
                    toast(this@WaterRechargeActivity, message)


                }
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility =
                    android.view.View.INVISIBLE

                var secondPageResp: String = jsonObject.getString("message")
                showSuccessRechargeDialog(secondPageResp)
            }

        }
    }

    /**
     * Builds a new sheet and adapter on every tap, both over the same shared operator list, and
     * stores the dialog in bottomSheetDialog so onClickAtOKButton can close it.
     */
    private fun ShowBottomSheet() {

        val bottomSheetView: android.view.View =
            layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)

        bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).layoutManager =
            LinearLayoutManager(this)
        operatorAdapter = OperatorListAdapter(
            bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).context,
            mobileRechargeModalArrayList,
            this
        )
        bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter


        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(bottomSheetView)

        // BottomSheetDialog wraps the content in its own container that carries the behavior, so
        // the behavior is taken from the inflated view's parent rather than from the view itself.
        val bottomSheetBehavior: BottomSheetBehavior<*> =
            BottomSheetBehavior.from(bottomSheetView.parent as android.view.View)


        // Opens the sheet 600 pixels tall at first; the user can drag it higher.
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Final server step, reached only from a true duplicate check reply. The two empty strings
     * fill the billPay parameters between optional1 and userMobile, and the reply is parsed under
     * RECHARGE_API.
     */
    private fun rechargeAPi(
        cus_id: String?,
        mobile: String?,
        amount: String?,
        operator_Code: String?,
        cus_type: String?,
        optional1: String?,
        userMobile: String?,
        userPin: String?,
        userPassword: String?,
        app_version: String,
        deviceId: String?,
        deviceName: String?
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall = AppApiCalls(
                this,
                RECHARGE_API,

                this
            )
            mAPIcall.billPay(
                cus_id,
                mobile,
                amount,
                operator_Code,
                cus_type,
                optional1,
                "",
                "",
                userMobile,
                userPin,
                userPassword,
                app_version,
                deviceId,
                deviceName
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = android.view.View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Cancelable dialog for a rejected duplicate check; OK clears number, amount and operator
     * label, so the user must pick an operator again before the next attempt.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(response)
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->

            findViewById<EditText>(R.id.etWaterNumber).setText("")
            findViewById<EditText>(R.id.etAmount).setText("")
            findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
            dialog.cancel()
        }


        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Not cancelable, so the user must press OK, which clears the form, opens the recharge reports
     * list and finishes this screen.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage("" + response)
        builder1.setCancelable(false)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->

            findViewById<EditText>(R.id.etWaterNumber).setText("")
            findViewById<EditText>(R.id.etAmount).setText("")
            findViewById<TextView>(R.id.tvOperatorNameRec).setText("")

            dialog.cancel()

            val intent =
                Intent(this@WaterRechargeActivity, AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }


        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Called by the adapter when a row is chosen; a null row is ignored and the sheet stays open.
     * The codes are trimmed, so " 12 " is stored as "12". The !! relies on ShowBottomSheet having
     * created the dialog, which is the only way a row can be shown.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.tvOperatorNameRec).text = mobileRechargeModal.operatorname
            operator_code = mobileRechargeModal.opcodenew.trim().toString()
            opName = mobileRechargeModal.operatorname.trim().toString()
            qr_opcode = mobileRechargeModal.qr_opcode.trim().toString()
            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * Avoids repeating the maker name: with manufacturer "Abc", a model of "Abc 5" gives "Abc 5",
     * while a model of "Z9" gives "Abc Z9". The startsWith test is case-sensitive, so "abc 5"
     * would become "Abc abc 5".
     */
    fun getDeviceName(): String? {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else manufacturer + " " + model
    }


    /**
     * When a result returns with request code 123, the USB debugging check runs again; other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeating the checks here covers returning from another app or from settings, not only the
     * first launch.
     */
    override fun onResume() {
        super.onResume()

        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        val packageManager: PackageManager = packageManager
        val mRootDetector = RootDetector(packageManager)
        mRootDetector.showMessageIsRootApp(this)

        ProxyChecker(this).startChecking()
    }

}
