/*
 * Runs a FASTag recharge screen. It loads the operator list on start and lets the user pick an
 * operator from a bottom sheet. An optional bill lookup fills in the amount. Recharge then runs as
 * a chain of confirm dialog, PIN dialog, PIN check, duplicate check and the recharge call. Every
 * network reply comes back through onAPICallCompleteListner, which routes on the flag string, and
 * each successful step starts the next. The operator codes and the fetched bill data are shared
 * fields that later steps read. btnRecharge stays disabled while a chain runs and is re-enabled on
 * each path that ends it.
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
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_fas_tag.*

import org.json.JSONObject

/**
 * Acts as both the network callback target and the operator-list click listener, so every
 * AppApiCalls instance and every OperatorListAdapter here reports back into this class.
 */
class FasTagRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {


    //API call flags
    private val OPERATORS_API: String = "OPERATORS_API"
    /**
     * Each AppApiCalls is built with one of these strings, which comes back as the flag in
     * onAPICallCompleteListner and is matched by equality to pick the handler. The bill lookup
     * uses the literal "GET_BILL_DETAILS" instead of a constant here.
     */
    private val CONFIRMPIN_API: String =  "CONFIRMPIN_API"
    private val CHECKSAMERECHARGE_API: String =  "CHECKSAMERECHARGE_API"
    private val RECHARGE_API: String =  "RECHARGE_API"

    //Other Variables
    private lateinit var opName: String
    /**
     * opcodenew of the chosen operator, sent to the duplicate check. It is assigned only in
     * onClickAtOKButton, so reading it before an operator is picked throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var operator_code: String
    /**
     * paysprint_fastag of the chosen operator, sent to both the bill lookup and the recharge call;
     * it has the same lateinit rule as operator_code.
     */
    private lateinit var qr_opcode: String

    /**
     * Filled by the OPERATORS_API reply, which only appends to it. The same list object is handed
     * to each new adapter when the sheet opens, so it shows whatever has arrived so far.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = arrayListOf<OperatorsModel>()
    lateinit var operatorAdapter: OperatorListAdapter
    /**
     * Created anew by each ShowBottomSheet call and dismissed with !! in onClickAtOKButton, which
     * can only run from that sheet's adapter.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    var deviceId     : String = ""
    var deviceNameDet: String? = ""

    lateinit var transaction_Id: String
    lateinit var datetime: String
    /**
     * Holds the PIN dialog so the CONFIRMPIN_API handler can dismiss it too; it is assigned only
     * in confirmPin.
     */
    lateinit var dialog: Dialog

    /**
     * Set only by a successful bill lookup. The recharge call sends both through toString(), so if
     * no lookup was done they go out as the text "null".
     */
    var bill_fetch: JSONObject? = null
    lateinit var statusResponse:String
    var response: String? = null

    /**
     * Parsed from the JSON stored under the "userModel" preference. This assumes that preference
     * was saved earlier. It supplies the customer id, type, mobile, PIN and password for the API
     * calls.
     */
    lateinit var userModel: UserModel


    /**
     * Order matters: the layout must be set before any synthetic view such as progress_bar is
     * touched, and operatorApi already uses progress_bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above the status bar is drawn black; on 21 and 22 the light status bar
        // flag is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // draw the system bar background and change its color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // finally change the color
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else {
            // Set light status bar on lollipop
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.decorView.systemUiVisibility = flags
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        // All views named through kotlinx synthetics below come from this layout.
        setContentView(R.layout.activity_fas_tag)

        // check if usb debugging is enabled
        val usbDebuggingChecker = UsbDebuggingChecker()
        // The same three checks run again in onResume, so on first launch each runs twice.
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        // check if rooted
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        // check if proxy
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        val gson: Gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel",this)
        // Must be loaded before any API chain starts, because the PIN, duplicate and recharge
        // steps all read from it.
        userModel = gson.fromJson(json, UserModel::class.java)
        // Runs asynchronously. Until the reply arrives, the operator sheet opens with an empty or
        // partial list.
        operatorApi("Fastag")

        // device id and device name
        deviceId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        Log.e("DEVICE ID", "" + deviceId)
        // The value is only logged; the recharge call takes its device id and name from
        // AppCommonMethods instead.
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)
        //btnRecharge
        btnRecharge.setOnClickListener {
            // Checks run in order number, amount, operator, and only the first failing field gets
            // focus and an error. A non-empty operator label implies the codes are set, since only
            // onClickAtOKButton writes that label.
            if (etFastagNumber.text == null || etFastagNumber.text.isEmpty()) {
                etFastagNumber.requestFocus()
                etFastagNumber.error = "Invalid Mobile"
            } else if (etAmount.text.toString().isEmpty()) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else if(tvOperatorNameRec.text.toString().isEmpty()){
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            }else {
                 // Starts the recharge chain; the next step is the confirmation dialog, which
                 // disables the button.
                 showConfirmPaymentDialog()
            }
        }

        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }

        btnViewDetails.setOnClickListener {
            // A lookup needs the number and the operator but not the amount, because the lookup
            // supplies the amount.
            if (etFastagNumber.text.isNullOrEmpty()) {
                etFastagNumber.requestFocus()
                etFastagNumber.error = "Invalid Mobile"
            } else if(tvOperatorNameRec.text.toString().isEmpty()){
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            } else {
                val Carnumber=etFastagNumber.text.toString()
                // qr_opcode is safe to read here because the operator label check above passed.
                getBillDetails(Carnumber, qr_opcode)
            }
        }
    }
    /**
     * Shows progress and requests bill data; the reply is handled under "GET_BILL_DETAILS". When
     * offline, it hides progress and toasts instead. The button state is left alone because no
     * chain is running.
     */
    private fun getBillDetails(Carnumber: String, operator: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@FasTagRechargeActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@FasTagRechargeActivity, "GET_BILL_DETAILS", this@FasTagRechargeActivity)
            mAPIcall.fastagBillFetch(Carnumber,operator)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this@FasTagRechargeActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    private fun showConfirmPaymentDialog() {
        // Disabled first so repeated taps cannot start a second chain. Cancel, back and touching
        // outside re-enable it; OK leaves it disabled for the rest of the chain.
        btnRecharge.isEnabled = false
        val builder1 = AlertDialog.Builder(this@FasTagRechargeActivity)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for "+etFastagNumber.text+"?")
        builder1.setCancelable(true)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            confirmPin()
            // dismiss() does not fire the cancel listener, so the button stays disabled while the
            // PIN step runs.
            dialog.dismiss()
        }
        // The CANCEL button calls cancel(), which also fires this listener, so both paths set the
        // button enabled.
        builder1.setOnCancelListener {
            btnRecharge.isEnabled = true
        }
        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id ->
            dialog.cancel()
            btnRecharge.isEnabled = true
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * The dialog cannot be cancelled, so tvDialogCancel is the only way out that re-enables the
     * button. Submitting hands control to confirmPinApi.
     */
    fun confirmPin(){
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog .dismiss()
            btnRecharge.isEnabled = true
        }
        // Opens the keyboard with the dialog so the PIN field can be typed into at once.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            // Only emptiness is checked; any non-empty text is sent to the server for
            // verification.
            if(dialog.findViewById<EditText>(R.id.etPin).text.toString().isEmpty()){
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            } else {
                // The PIN is checked against the logged-in user's mobile, not the FASTag number
                // entered on screen.
                confirmPinApi(userModel.cus_mobile,dialog.findViewById<EditText>(R.id.etPin).text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }
    /**
     * Second network step; its reply arrives under CHECKSAMERECHARGE_API. The offline path
     * re-enables the button because the chain stops here.
     */
    private fun checkIfSameRecharge(cus_id: String,mobile: String, amount: String,operator: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@FasTagRechargeActivity).isNetworkAvailable()) {
            val mAPIcall =
                AppApiCalls(this@FasTagRechargeActivity, CHECKSAMERECHARGE_API, this@FasTagRechargeActivity)
            mAPIcall.checkIfSameRecharge(cus_id,mobile, amount, operator)
        } else {
            btnRecharge.isEnabled = true
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this@FasTagRechargeActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Final network step. The arguments are passed to AppApiCalls.fastagRecharge in the same
     * positional order, so swapping two String parameters would not be caught by the compiler.
     */
    private fun fastagRecharge(cus_id: String,bill_fetch: String, operator: String, canumber: String,amount:String,response:String,
                               cus_type:String, userMobile:String,userPin:String,userPassword: String,
                               appVersion:String,deviceId:String,deviceName:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@FasTagRechargeActivity).isNetworkAvailable()) {
            val mAPIcall =AppApiCalls(this@FasTagRechargeActivity, RECHARGE_API, this@FasTagRechargeActivity)
            mAPIcall.fastagRecharge(cus_id, bill_fetch,operator,canumber,amount,response,cus_type,
                                    userMobile,userPin,userPassword,appVersion,deviceId,deviceName)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRecharge.isEnabled = true
            Toast.makeText(this@FasTagRechargeActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * First network step after the PIN dialog. Its reply arrives under CONFIRMPIN_API, and the
     * offline path ends the chain and re-enables the button.
     */
    private fun confirmPinApi(mobile: String,pin: String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@FasTagRechargeActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@FasTagRechargeActivity, CONFIRMPIN_API, this@FasTagRechargeActivity)
            mAPIcall.verifyPin(mobile,pin)
        } else {
            btnRecharge.isEnabled = true
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this@FasTagRechargeActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called once from onCreate. Offline, it only hides progress, so the sheet stays empty until
     * the screen is opened again.
     */
    private fun operatorApi(operator_type:String) {
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this@FasTagRechargeActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@FasTagRechargeActivity, OPERATORS_API, this@FasTagRechargeActivity)
            mAPIcall.getOperators(operator_type)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this@FasTagRechargeActivity,"Internet Error",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each branch parses result as JSON and reads "status" as a string. contains("true") is a
     * substring test, so "true" and "TRUE_X" pass but "True" does not. A body that is not JSON
     * throws a JSONException out of this method.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Each element of "result" is mapped to an OperatorsModel by Gson and appended. On a false
        // status, only the progress bar is hidden.
        if (flag == OPERATORS_API) {
            Log.e("OPERATORS_API", result)
            val jsonObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                //getting the new object array json
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (c in 0 until length){
                    val notifyObjJson = cast.getJSONObject(c)
                    val operatorname  = notifyObjJson.getString("operatorname")
                    Log.e("operator_name " , operatorname)
                    val mobilerechModal = Gson().fromJson(notifyObjJson.toString(),OperatorsModel::class.java)
                    mobileRechargeModalArrayList.add(mobilerechModal)
                }

            } else {

                progress_bar.visibility = View.INVISIBLE
            }
        }
        // A true status means no duplicate was found, so the recharge call is built from the form,
        // the stored bill data and userModel. This step uses qr_opcode, while the duplicate check
        // used operator_code.
        if (flag == CHECKSAMERECHARGE_API) {
            Log.e("CHECKSAMERECHARGE_API", result)
            val jsonObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cus_id = userModel.cus_id
                val bill=bill_fetch.toString()
                val operator=qr_opcode
                val canumber=etFastagNumber.text.toString()
                val amount=etAmount.text.toString()
                val response1=response.toString()
                val cusType = userModel.cus_type
                val userMobile = userModel.cus_mobile
                val userPin=userModel.cus_pin
                val userPassword=userModel.cus_pass
                // The "version" preference must exist; the !! throws if it is null.
                val appVersion = AppPrefs.getStringPref("version", this)!!.toString()
                fastagRecharge(cus_id,bill, operator,canumber,amount,response1,cusType, userMobile,userPin,
                                   userPassword, appVersion, AppCommonMethods.getDeviceId(this),
                                    AppCommonMethods.getDeviceName())

            } else {
                // The chain ends here, so the button is re-enabled and the server's message is
                // shown; that dialog's OK clears the form.
                btnRecharge.isEnabled = true
                progress_bar.visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showFailedRechargeDialog(response)
            }
        }

        // A true status moves on to the duplicate check with the button still disabled. A false
        // status ends the chain with a toast of the server message. Either way the PIN dialog is
        // dismissed again.
        if (flag == CONFIRMPIN_API) {
            Log.e("CONFIRMPIN_API", result)
            val jsonObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            var messageCode = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cus_id = userModel.cus_id
                val mobile = etFastagNumber.text.toString()
                val amount=etAmount.text.toString()
                checkIfSameRecharge(cus_id,mobile, amount, operator_code)
                dialog.dismiss()
            } else {
                btnRecharge.isEnabled = true
                progress_bar.visibility = View.INVISIBLE
                toast(messageCode)
                dialog.dismiss()
            }
        }
        if (flag == RECHARGE_API) {
            // Re-enabled before parsing because every outcome below ends the chain.
            btnRecharge.isEnabled = true
            Log.e("RECHARGE_API", result)
            val jsonObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                var response = jsonObject.getJSONObject("result")
                // Both inner statuses show their message in the same dialog. When the outer status
                // is false, the "result" string is shown in that dialog instead. Every outcome
                // therefore leads to the reports screen.
                if (response.getString("status") == "SUCCESS") {
                    val recharge_status: String = response.getString("message")
                    showSuccessRechargeDialog(recharge_status)
                } else {
                    val recharge_status: String = response.getString("message")
                    showSuccessRechargeDialog(recharge_status)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                val recharge_status: String = jsonObject.getString("result")
                showSuccessRechargeDialog(recharge_status)
            }
        }
        // On success the dialog shows the name, amount and minBillAmount. bill_fetch and response
        // are then stored for a later recharge call. On failure, progress is hidden and nothing is
        // shown.
        if (flag == "GET_BILL_DETAILS") {

            Log.e("GET_BILL_DETAILS", result)
            val jsonObject = JSONObject(result)
            var status: String = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val jsonObject1 = jsonObject.getJSONObject("result")
                showFasTagDialog(etFastagNumber.text.toString(),tvOperatorNameRec.text.toString(),
                    jsonObject1.getString("name"),jsonObject1.getString("amount"),
                    jsonObject1.getJSONObject("bill_fetch").getString("minBillAmount"))
                bill_fetch  =jsonObject1.getJSONObject("bill_fetch")
                response    =jsonObject1.getString("response")
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The parameter named Maxrecharge carries minBillAmount. Pay copies it into etAmount and
     * enables the button, but does not start the recharge. The local dialog here is separate from
     * the PIN dialog field.
     */
    private fun showFasTagDialog(tel:String, operator:String, customerName:String,
                                 balance:String, Maxrecharge:String) {
        val dialog = Dialog(this, R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_fastag)
        dialog.findViewById<TextView>(R.id.tvConsumerNumber)  .text = "Consumer Number : "+tel
        dialog.findViewById<TextView>(R.id.tvConsumerOperator).text = "Fastag Operator : "+operator
        dialog.findViewById<TextView>(R.id.tvConsumerName)    .text = "Customer Name : "+customerName
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt).text = "Amount : "+balance
        dialog.findViewById<TextView>(R.id.tvConsumerRecharge).text = "Min Recharge : "+Maxrecharge
        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            etAmount.setText(Maxrecharge)
            btnRecharge.isEnabled = true
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Each call builds a new view, adapter and BottomSheetDialog over the shared operator list. A
     * row tap comes back through onClickAtOKButton, and peekHeight is 600 pixels.
     */
    private fun ShowBottomSheet() {
        val bottomSheetView =
            layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)

        val layoutManager = LinearLayoutManager(this@FasTagRechargeActivity)
        bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).layoutManager =
            layoutManager
        operatorAdapter = OperatorListAdapter(
            bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).context,
            mobileRechargeModalArrayList,
            this
        )
        bottomSheetView.findViewById<RecyclerView>(R.id.rvspinner).adapter =
            operatorAdapter

        bottomSheetDialog =
            BottomSheetDialog(this@FasTagRechargeActivity,R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(bottomSheetView)
        val from:BottomSheetBehavior<*> =BottomSheetBehavior.from((bottomSheetView.parent) as View)
        from.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Used only when the duplicate check fails. OK clears the number, amount and operator label
     * but keeps the old codes, so the label check forces a fresh operator pick.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this@FasTagRechargeActivity)
        builder1.setTitle("Attention!")
        builder1.setMessage(response)
        builder1.setCancelable(true)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            etFastagNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Cannot be dismissed without OK. OK clears the form, opens AllRechargeReportsActivity and
     * finishes this screen, so it is the end of every recharge reply.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder1 = AlertDialog.Builder(this@FasTagRechargeActivity)
        builder1.setTitle("Request Status")
        builder1.setMessage(""+response)
        builder1.setCancelable(false)
        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            etFastagNumber.setText("")
            etAmount.setText("")
            tvOperatorNameRec.setText("")
            dialog.cancel()
            val intent =
                Intent(this@FasTagRechargeActivity, AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * A null model is ignored and the sheet stays open. Otherwise the label and all three operator
     * fields are set together, which keeps the label check in onCreate equal to "codes are set".
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {
            tvOperatorNameRec.text = mobileRechargeModal.operatorname
            operator_code =
                mobileRechargeModal.opcodenew.trim().toString()

            opName =
                mobileRechargeModal.operatorname.trim().toString()

            qr_opcode =
                mobileRechargeModal.paysprint_fastag.trim().toString()

            bottomSheetDialog!!.dismiss()
        }
    }

    /**
     * If the model already starts with the manufacturer it is returned alone. For example,
     * manufacturer "Acme" with model "Acme X1" gives "Acme X1", and model "X1" gives "Acme X1".
     * The comparison is case-sensitive.
     */
    fun getDeviceName(): String? {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 123 causes the USB debugging check to run again; all other results are
        // ignored here.
        if (requestCode == 123) {
            // Check for USB debugging again
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }

    }

    /**
     * All three checks run on every resume, so returning to this screen re-checks the device each
     * time.
     */
    override fun onResume() {
        super.onResume()
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        // check if rooted
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        // check if proxy
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }

}
