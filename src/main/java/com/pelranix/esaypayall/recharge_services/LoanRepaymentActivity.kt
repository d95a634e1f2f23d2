/*
 * Runs the loan repayment screen: the user picks an operator from a bottom sheet, enters an
 * account number and amount, and can fetch bill details to prefill the amount. Paying is a chain
 * of asynchronous calls: confirm dialog, PIN dialog, PIN check, duplicate-payment check, then the
 * bill payment itself. Each call goes through AppApiCalls with a flag string, and every response
 * comes back to onAPICallCompleteListner, which routes on that flag and starts the next step. The
 * steps share the operator fields set by the bottom-sheet selection, the PIN dialog field and the
 * enabled state of btnRecharge, which is turned off while the chain runs and back on when a step
 * fails or is cancelled. A payment with a detailed result opens FastagReceiptActivity and closes
 * this screen.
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
import com.pelranix.esaypayall.receipt.FastagReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_loan_repayment.*

import org.json.JSONObject

class LoanRepaymentActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {
    /**
     * Set only when an operator is picked in onClickAtOKButton; getBillDetails sends it as the
     * operator code for the bill lookup.
     */
    private lateinit var qr_opcode: String

    /**
     * Read from preferences in onCreate; it supplies the customer id, type, mobile, PIN and
     * password for the PIN check and payment requests.
     */
    lateinit var userModel: UserModel

    /**
     * Each flag is passed to AppApiCalls with a request and compared in onAPICallCompleteListner
     * to decide how the response is parsed.
     */
    private val OPERATORS_API="OPERATORS_API"
    private val CHECKSAMERECHARGE_API="CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API="CONFIRMPIN_API"
    private val RECHARGE_API="RECHARGE_API"

    /**
     * The PIN dialog built by confirmPin; the CONFIRMPIN_API handler dismisses it, so confirmPin
     * must have run before that response arrives.
     */
    lateinit var dialog: Dialog
    /**
     * Filled by the OPERATORS_API response and only ever appended to; the bottom sheet adapter is
     * built over this same list.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()

    lateinit var operatorAdapter: OperatorListAdapter
    /**
     * Null until ShowBottomSheet runs; onClickAtOKButton dereferences it with !!, which works
     * because a selection can only come from a sheet that is showing.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Taken from the selected operator's opcodenew; it is sent with the duplicate check and as the
     * payment's operator.
     */
    private lateinit var operator_code: String
    private lateinit var opName: String
    /**
     * These three are filled from the nested result of a successful RECHARGE_API response and
     * passed on to the receipt.
     */
    lateinit var transaction_Id : String
    lateinit var datetime : String
    lateinit var statusResponse : String

    /**
     * Only logged here; the payment request reads its device id and name from AppCommonMethods
     * instead.
     */
    var deviceId: String = ""
    var deviceNameDet:String?= ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 23 and above get a black status bar; API 21 and 22 get the light status bar flag
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.black, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        this.setContentView(R.layout.activity_loan_repayment)


        // The same three checks run again in onResume, so on first launch each runs twice.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Root Detector
        val detector = RootDetector(packageManager)
        detector.showMessageIsRootApp(this)

        //proxy checker
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        val custToolbar:Toolbar = findViewById(R.id.custToolbar)
        val ivBackBtn=custToolbar.findViewById<ImageView>(R.id.ivBackBtn)
        ivBackBtn.setOnClickListener { onBackPressed() }

        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", this)
        // Later steps read customer data from this model, so the stored "userModel" JSON has to
        // exist before this screen opens.
        userModel = gson.fromJson(json, UserModel::class.java)

        // Fetched at startup so the operator sheet has entries by the time the user opens it.
        operatorApi("loan_repayment")

        val androidId: String = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        deviceId = androidId
        Log.e( "DEVICE ID","" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e( "DEVICE Name","" + deviceNameDet)

        // Fields are checked in order and the first empty one gets focus and an error; the confirm
        // dialog opens only when number, amount and operator are all filled.
        btnRecharge.setOnClickListener {
            if (etFastagNumber.text.isNullOrEmpty()){
                etFastagNumber.requestFocus()
                etFastagNumber.error = "Invalid Mobile"
            }
            else if (etAmount.text.toString().length==0){
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            }
            else if (tvOperatorNameRec.text.toString().length==0){
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            }
            else{
                showConfirmPaymentDialog()
            }
        }

        // Opening the sheet is the only way to choose an operator, and choosing one is what sets
        // operator_code and qr_opcode.
        tvOperatorNameRec.setOnClickListener {
            ShowBottomSheet()
        }

        // The amount is not required here, because the bill dialog can fill it. A non-empty
        // operator label means an operator was picked, and picking one assigns qr_opcode.
        btnViewDetails.setOnClickListener {
            if (etFastagNumber.text.isNullOrEmpty()){
                etFastagNumber.requestFocus()
                etFastagNumber.error = "Invalid Mobile"
            }
            else if (tvOperatorNameRec.text.toString().length==0){
                tvOperatorNameRec.requestFocus()
                tvOperatorNameRec.error = "Invalid Operator"
            }
            else{
                val fastagNumber=etFastagNumber.text.toString()
                getBillDetails(fastagNumber,qr_opcode)
            }
        }
    }

    /**
     * Shows the progress bar and sends the bill lookup tagged "GET_BILL_DETAILS". With no network
     * it hides the bar again and only shows a toast.
     */
    private fun getBillDetails(consumerNumber: String, qr_opcode: String) {
        progress_bar.visibility = View.VISIBLE
        val onAPICallCompleteListener: AppApiCalls.OnAPICallCompleteListener = this
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_BILL_DETAILS", onAPICallCompleteListener)
            mAPIcall.FastagInfo(consumerNumber,qr_opcode)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Disables btnRecharge to block a second submission while the chain runs. Cancel, back or
     * tapping outside re-enables it through the cancel listener. OK leaves it disabled, so later
     * steps must re-enable it.
     */
    private fun showConfirmPaymentDialog() {
        btnRecharge.isEnabled=false
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for "+etFastagNumber.text+"?")
        builder1.setCancelable(true)

        builder1.setPositiveButton(
            "OK"
        ) { dialog, id ->
            confirmPin()
            dialog.dismiss()
        }
        builder1.setOnCancelListener {
            btnRecharge.isEnabled=true
        }

        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, id ->
            dialog.cancel()
            btnRecharge.isEnabled=true
        }

        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * Builds a PIN dialog that cannot be dismissed by back or an outside tap. The cancel link
     * closes it and re-enables btnRecharge. Confirm with an empty PIN shows an error and keeps the
     * dialog open. Otherwise it sends the PIN with the user's registered mobile and closes the
     * dialog.
     */
    fun confirmPin() {
        dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)

        dialog.findViewById<EditText>(R.id.etPin).requestFocus()
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
            btnRecharge.isEnabled=true
        }
        // Asks for the soft keyboard to show with the dialog, so the focused PIN field can be
        // typed into at once.
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener { view ->

            if (dialog.findViewById<EditText>(R.id.etPin).text.toString().length==0){
                dialog.findViewById<EditText>(R.id.etPin).requestFocus()
                dialog.findViewById<EditText>(R.id.etPin).error = "Please Enter Pin"
            }
            else{
                confirmPinApi(userModel.getCus_mobile(),dialog.findViewById<EditText>(R.id.etPin).text.toString())
            dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Second server step, run only after the PIN is accepted; its response decides whether the
     * payment request is sent. With no network, btnRecharge is re-enabled because the chain stops
     * here.
     */
    private fun checkIfSameRecharge(cus_id: String , mobile: String, amount: String, operator_code: String) {
        progress_bar.visibility = View.VISIBLE
        val onAPICallCompleteListener: AppApiCalls.OnAPICallCompleteListener = this
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CHECKSAMERECHARGE_API, onAPICallCompleteListener)
            mAPIcall.checkIfSameRecharge(cus_id,mobile,amount,operator_code)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRecharge.isEnabled=true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * First server step of the chain; with no network it re-enables btnRecharge, since no later
     * step will.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        progress_bar.visibility = View.VISIBLE
        val onAPICallCompleteListener: AppApiCalls.OnAPICallCompleteListener = this
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, onAPICallCompleteListener)
            mAPIcall.verifyPin(mobile,pin)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRecharge.isEnabled=true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Requests operators of the given type; the response only appends to
     * mobileRechargeModalArrayList.
     */
    private fun operatorApi(operator_type: String) {
        progress_bar.visibility = View.VISIBLE
        val onAPICallCompleteListener: AppApiCalls.OnAPICallCompleteListener = this
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, OPERATORS_API, onAPICallCompleteListener)
            mAPIcall.getOperators(operator_type)
        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * One callback serves every request. Separate if blocks compare the flag, and each block
     * parses result with org.json, which throws if the text is not valid JSON or a required key is
     * missing. Status passes whenever it contains "true" anywhere, not only when it is exactly
     * "true".
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if(flag.equals(OPERATORS_API)) {
            Log.e(OPERATORS_API, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                // Each entry is turned into an OperatorsModel with Gson. Reading "operatorname" is
                // only for the log, but it throws if that key is absent. The list is not notified;
                // a sheet opened later builds its adapter over whatever has been added by then.
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val operatorname = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatorname)
                    val gson = Gson()
                    val mobilerechModal:OperatorsModel = gson.fromJson(notifyObjJson.toString(), OperatorsModel::class.java)
                    mobileRechargeModalArrayList.add(mobilerechModal)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }

        // Duplicate check passed. The current form values are read again and the payment is sent.
        // Arguments are matched by position, so customer type goes in the cus_type slot,
        // etOptional in optional1, and etMobileNo in mobile_number.
        if(flag.equals(CHECKSAMERECHARGE_API)){
            Log.e(CHECKSAMERECHARGE_API, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                progress_bar.visibility = View.INVISIBLE

                val cus_id= userModel.getCus_id()
                val mobile= etFastagNumber.text.toString()
                val recharge_amount = etAmount.text.toString()
                val recharge_type = operator_code
                val optional1 = userModel.getCus_type()
                val optional2 = etOptional.text.toString()
                val mobile_type = etMobileNo.text.toString()
                val userMobile = userModel.getCus_mobile()
                val userPin = userModel.getCus_pin()
                val userPassword = userModel.getCus_pass()

                val version: String = AppPrefs.getStringPref("version", this)!!
                val appVersion = version.toString()
                val deviceId=AppCommonMethods.getDeviceId(this)
                val deviceName=AppCommonMethods.getDeviceName()

                rechargeAPi(cus_id,mobile,recharge_amount,recharge_type,optional1,optional2,mobile_type,userMobile,userPin,userPassword,appVersion,deviceId,deviceName)

                } else {
                // A rejected duplicate check ends the chain: the button comes back and the server
                // message shows in a dialog that clears the form.
                btnRecharge.isEnabled=true
                progress_bar.visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showFailedRechargeDialog(response)
            }
        }


        // PIN accepted moves on to the duplicate check with the current number, amount and
        // operator_code. Dismissing the dialog again has no further effect, because confirmPin
        // already closed it when the PIN was submitted.
        if(flag.equals(CONFIRMPIN_API)){
            Log.e(CONFIRMPIN_API, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")){
                progress_bar.visibility = View.INVISIBLE

                val cus_id= userModel.getCus_id()
                val mobile= etFastagNumber.text.toString()
                val recharge_amount = etAmount.text.toString()

                checkIfSameRecharge(cus_id, mobile, recharge_amount, operator_code)

                dialog.dismiss()

            } else {
                // A wrong PIN ends the chain with the server message as a toast.
                btnRecharge.isEnabled=true
                progress_bar.visibility = View.INVISIBLE
                toast(messageCode)
                dialog.dismiss()
            }
        }


        // The button is re-enabled as soon as status passes. Without a nested result the user only
        // sees the message and stays on this screen. With one, the SUCCESS, FAILED and any other
        // status branches all build the same bundle, open FastagReceiptActivity and finish this
        // activity.
        if(flag.equals(RECHARGE_API)){
            Log.e(RECHARGE_API, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                btnRecharge.isEnabled=true
                progress_bar.visibility = View.INVISIBLE

                val response = jsonObject.getJSONObject("result")
                val message=response.getString("mess")

                if (response.has("result")){
                    val res = response.getJSONObject("result")
                    transaction_Id=res.getString("recid")
                    datetime=res.getString("date")
                    statusResponse=res.getString("status")

                    if (statusResponse=="SUCCESS"){
                        toast(message)
                        val mBundle = Bundle()
                        mBundle.putString("status", statusResponse)
                        mBundle.putString("service", "Loan Repayment")
                        mBundle.putString("number", etFastagNumber.text.toString())
                        mBundle.putString("operator", tvOperatorNameRec.text.toString())
                        mBundle.putString("datetime", datetime)
                        mBundle.putString("transactionId",transaction_Id)
                        mBundle.putString("amount", etAmount.text.toString())
                        val intent = Intent(this@LoanRepaymentActivity, FastagReceiptActivity::class.java)
                        intent.putExtras(mBundle)
                        startActivity(intent)
                        finish()
                    }
                    else if (statusResponse=="FAILED"){
                        toast(message)
                        val mBundle = Bundle()
                        mBundle.putString("status", statusResponse)
                        mBundle.putString("service", "Loan Repayment")
                        mBundle.putString("number", etFastagNumber.text.toString())
                        mBundle.putString("operator", tvOperatorNameRec.text.toString())
                        mBundle.putString("datetime", datetime)
                        mBundle.putString("transactionId",transaction_Id)
                        mBundle.putString("amount", etAmount.text.toString())
                        val intent = Intent(this@LoanRepaymentActivity, FastagReceiptActivity::class.java)
                        intent.putExtras(mBundle)
                        startActivity(intent)
                        finish()
                    } else{
                        toast(message)
                        val mBundle = Bundle()
                        mBundle.putString("status", statusResponse)
                        mBundle.putString("service", "Loan Repayment")
                        mBundle.putString("number", etFastagNumber.text.toString())
                        mBundle.putString("operator", tvOperatorNameRec.text.toString())
                        mBundle.putString("datetime", datetime)
                        mBundle.putString("transactionId",transaction_Id)
                        mBundle.putString("amount", etAmount.text.toString())
                        val intent = Intent(this@LoanRepaymentActivity, FastagReceiptActivity::class.java)
                        intent.putExtras(mBundle)
                        startActivity(intent)
                        finish()
                    }
                }else{
                    toast(message)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showSuccessRechargeDialog(response)
            }
        }


        // The bill lookup result holds tel, operator and a records array. One dialog opens for
        // each record, so several records give several stacked dialogs, and an empty array shows
        // nothing.
        if(flag.equals("GET_BILL_DETAILS")) {
            Log.e("GET_BILL_DETAILS", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                progress_bar.visibility = View.INVISIBLE

                val fastagResponse=jsonObject.getJSONObject("result")
                val tel=fastagResponse.getString("tel")
                val operator=fastagResponse.getString("operator")

                val cast = fastagResponse.getJSONArray("records")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val customerName = notifyObjJson.getString("CustomerName")
                    val balance = notifyObjJson.getString("Balance")
                    val Maxrecharge = notifyObjJson.getString("Maxrecharge")

                    showFasTagDialog(tel,operator,customerName,balance,Maxrecharge)
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * The local dialog shadows the dialog field, so the PIN dialog reference is left alone. The
     * dialog can only be closed with its two buttons. Pay copies Maxrecharge into the amount field
     * but does not submit, so the user still goes through the confirm and PIN steps.
     */
    private fun showFasTagDialog(tel: String, operator: String, customerName: String, balance: String, Maxrecharge: String) {
        val dialog = Dialog(this,R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_fastag)

        dialog.findViewById<TextView>(R.id.tvConsumerNumber).setText("Consumer Number : "+tel)
        dialog.findViewById<TextView>(R.id.tvConsumerOperator).setText("Electricity Board : "+operator)
        dialog.findViewById<TextView>(R.id.tvConsumerName).setText("Customer Name : "+customerName)
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt).setText("Balance : "+balance)
        dialog.findViewById<TextView>(R.id.tvConsumerRecharge).setText("Max Recharge : "+Maxrecharge)

        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener{
            etAmount.setText(Maxrecharge)
            dialog.dismiss()
        }

        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener{
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * A fresh adapter is created on each open over the shared operator list, with this activity as
     * the selection listener. view.parent exists only after setContentView has placed the view in
     * the sheet, so BottomSheetBehavior.from must come after it. The peek height is 600 pixels.
     */
    private fun ShowBottomSheet() {
        val view: View = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val mRecyclerView:RecyclerView =view.findViewById(R.id.rvspinner)
        mRecyclerView.setLayoutManager(LinearLayoutManager(this));
        operatorAdapter = OperatorListAdapter(mRecyclerView.context,mobileRechargeModalArrayList, this)
        view.findViewById<RecyclerView>(R.id.rvspinner).adapter = operatorAdapter
        bottomSheetDialog = BottomSheetDialog(this,R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.peekHeight = 600
        bottomSheetDialog!!.show()
    }

    /**
     * Last step of the chain. An empty string fills the eighth billPay argument. With no network
     * the chain stops here and btnRecharge is re-enabled.
     */
    private fun rechargeAPi(cus_id: String, mobile: String, amount: String, operator: String,  cus_type: String, optional1: String, mobile_number: String, userMobile: String, userPin: String, userPassword: String, appVersion: String, deviceId: String, deviceName: String) {
        progress_bar.visibility = View.VISIBLE

        val onAPICallCompleteListener: AppApiCalls.OnAPICallCompleteListener = this
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, RECHARGE_API, onAPICallCompleteListener)
            mAPIcall.billPay(cus_id, mobile, amount, operator, cus_type, optional1,mobile_number, "", userMobile, userPin, userPassword,appVersion,deviceId,deviceName)
        } else {
            progress_bar.visibility = View.INVISIBLE
            btnRecharge.isEnabled=true
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * OK clears number, amount and operator label. operator_code and qr_opcode keep their values,
     * but the empty label blocks both buttons until an operator is picked again.
     */
    private fun showFailedRechargeDialog(response: String) {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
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
        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * Cannot be dismissed except by OK, which clears the form, opens AllRechargeReportsActivity
     * and finishes this activity.
     */
    private fun showSuccessRechargeDialog(response: String) {
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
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
            val intent = Intent(this, AllRechargeReportsActivity::class.java)
            startActivity(intent)
            finish()
        }
        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * Called by the operator adapter. A null model is ignored and the sheet stays open. Otherwise
     * the label and the three codes are set from the model, trimmed, and the sheet closes.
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
     * The case-sensitive prefix check avoids repeating the maker: manufacturer "Acme" with model
     * "Acme X1" returns "Acme X1", and with model "X1" returns "Acme X1" as well.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When a result comes back for request code 123, the USB debugging status is checked
        // again.
        if (requestCode == 123) {
            // Check USB debugging status again
            val usbChecker = UsbDebuggingChecker()
            usbChecker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * The three environment checks run each time the screen returns to the foreground, not only on
     * creation.
     */
    override fun onResume() {
        super.onResume()

        val usbChecker = UsbDebuggingChecker()
        usbChecker.checkUsbDebuggingStatus(this)

        val detector = RootDetector(packageManager)
        detector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
