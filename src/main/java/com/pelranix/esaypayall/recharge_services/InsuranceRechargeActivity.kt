/*
 * Lets a signed-in user pick an insurance operator, look up a policy's due amount and pay it, then
 * sends them to a receipt or to the reports screen. Every network call goes through AppApiCalls
 * with a flag string, and every reply comes back to onAPICallCompleteListner, which branches on
 * that flag. A payment runs as a chain: button validation, a confirm dialog, the PIN dialog, then
 * CONFIRMPIN_API, CHECKSAMERECHARGE_API and RECHARGE_API, with the last two each started from the
 * previous reply. The chain shares userModel, operator_code, the form fields and the enabled state
 * of btnRecharge, which is turned off at the confirm dialog and turned back on along each path
 * that ends the chain.
 */
package com.pelranix.esaypayall.recharge_services

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewParent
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
import com.pelranix.esaypayall.receipt.InsuranceReceiptActivity
import com.pelranix.esaypayall.reports.recharge_reports.AllRechargeReportsActivity
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class InsuranceRechargeActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {

    /**
     * Flag strings are passed to AppApiCalls and matched again in onAPICallCompleteListner to tell
     * replies apart. The bill lookup uses the literal "ELECTRICTY_INFO_API" in both places instead
     * of a constant.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val RECHARGE_API = "RECHARGE_API"

    /**
     * Kept so that onClickAtOKButton can dismiss the sheet that ShowBottomSheet opened. It is
     * replaced each time the sheet opens.
     */
    var bottomSheetDialog: BottomSheetDialog? = null


    /**
     * Restored from the "userModel" preference in onCreate. Its cus_id, cus_mobile, cus_type,
     * cus_pin and cus_pass feed the PIN, duplicate-check, payment and bill requests.
     */
    lateinit var userModel: UserModel
    /**
     * Assigned in confirmPin. The CONFIRMPIN_API branch dismisses it again, which works because
     * that request is only started from this dialog.
     */
    lateinit var dialog: Dialog
    lateinit var operatorAdapter: OperatorListAdapter

    /**
     * Operator entries from OPERATORS_API, appended in reply order. The bottom-sheet adapter is
     * built over this same list, so if the sheet opens before the reply arrives, it shows whatever
     * has been added so far.
     */
    var mobileRechargeModalArrayList: ArrayList<OperatorsModel> = ArrayList()

private  var opName:String?=""
    private var qr_opcode:String?=""

    /**
     * Filled in onCreate and only logged. The bill lookup takes its device values from AppPrefs,
     * and the payment takes them from AppCommonMethods.
     */
    var deviceId=""
    var deviceNameDet: String? = ""

    /**
     * Sets the status bar, runs the device checks, restores userModel and requests the operator
     * list, then wires the buttons. userModel is assigned before any click handler is attached,
     * and those handlers read it.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 23 and above, the status bar is drawn black. On API 21 and 22, only the
        // light-status-bar and bar-background flags are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            this.window.statusBarColor = resources.getColor(R.color.black, theme)

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_insurance_recharge)

        // The same three checks run again in onResume. Because onResume follows onCreate, each
        // check runs twice on first launch.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager = packageManager
        val isRothandler = RootDetector(packageManager)
        isRothandler.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        val toolbar = findViewById<Toolbar>(R.id.custToolbar)
        toolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        // Gson rebuilds the UserModel from the JSON string saved under "userModel".
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this@InsuranceRechargeActivity)
        userModel = gson.fromJson(json, UserModel::class.java)


        // Only the "INSURANCE" operator type is requested. Its reply fills
        // mobileRechargeModalArrayList for the picker.
        operatorApi("INSURANCE")

        // The id is read through Settings.System with the ANDROID_ID key.
        deviceId = Settings.System.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
        Log.e("DEVICE ID", "" + deviceId)
        deviceNameDet = getDeviceName()
        Log.e("DEVICE Name", "" + deviceNameDet)



        // Checks run in order: number, then amount, then operator name. The first empty field gets
        // focus and an error, and the chain stops there. The operator-text check also guards
        // operator_code, which onClickAtOKButton assigns at the same moment it sets this text.
        findViewById<Button>(R.id.btnRecharge).setOnClickListener {

            if (findViewById<EditText>(R.id.etFastagNumber).text.isNullOrEmpty()) {
                findViewById<EditText>(R.id.etFastagNumber).requestFocus()
                findViewById<EditText>(R.id.etFastagNumber).error = "Invalid Mobile"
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

        // Tapping the operator field opens the picker. The chosen entry comes back through
        // onClickAtOKButton.
        findViewById<TextView>(R.id.tvOperatorNameRec).setOnClickListener {
            ShowBottomSheet()
        }
        // The bill lookup skips the amount check, because its reply supplies the due amount. It
        // still needs a number and a picked operator.
        findViewById<Button>(R.id.btnViewDetails).setOnClickListener {
            if (findViewById<EditText>(R.id.etFastagNumber).text.isNullOrEmpty()) {
                findViewById<EditText>(R.id.etFastagNumber).requestFocus()
                findViewById<EditText>(R.id.etFastagNumber).error = "Invalid Mobile"
            } else if (findViewById<TextView>(R.id.tvOperatorNameRec).text.toString().isEmpty()) {
                findViewById<TextView>(R.id.tvOperatorNameRec).requestFocus()
                findViewById<TextView>(R.id.tvOperatorNameRec).error = "Invalid Operator"
            } else {

                // Passes operator_code plus the device id and name stored in AppPrefs, not the
                // deviceId and deviceNameDet fields set above.
                ElectricityInfo(
                    findViewById<EditText>(R.id.etFastagNumber).text.toString(), operator_code,
                    AppPrefs.getStringPref(
                        "deviceId",
                        this@InsuranceRechargeActivity
                    ).toString(),
                    AppPrefs.getStringPref(
                        "deviceName",
                        this@InsuranceRechargeActivity
                    ).toString(), userModel.cus_pin, userModel.cus_pass,
                    userModel.cus_mobile, userModel.cus_type
                )

            }
        }


    }

    /**
     * Shows the progress bar and asks AppApiCalls.getBillDetails for the policy's bill. The reply
     * is handled in the ELECTRICTY_INFO_API branch. When offline, the bar is hidden again, a toast
     * is shown, and no request is made.
     */
    private fun ElectricityInfo(
        mobile: String,
        operator: String,
        deviceId: String,
        deviceName: String,
        pin: String,
        pass: String,
        cus_mobile: String,
        cus_type: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, "ELECTRICTY_INFO_API", this)
            mAPIcall.getBillDetails(
                mobile,
                operator,
                deviceId,
                deviceName,
                pin,
                pass,
                cus_mobile,
                cus_type
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Disables btnRecharge first, so a second tap cannot start another chain while this one runs.
     * Cancelling the dialog or pressing CANCEL re-enables it; CANCEL calls cancel(), which also
     * runs the cancel listener. OK leaves the button disabled and opens the PIN dialog.
     */
    private fun showConfirmPaymentDialog() {

        findViewById<Button>(R.id.btnRecharge).setEnabled(false)
        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage("Do you want to Proceed Recharge for ${findViewById<EditText>(R.id.etFastagNumber).text}?")
        builder1.setOnCancelListener {
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
        }

        builder1.setCancelable(true)
        builder1.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->

                confirmPin()
                dialog.dismiss()

            })
        builder1.setNegativeButton(
            "CANCEL"
        ) { dialog, which ->
            dialog.cancel()
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
        }

        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * Builds a non-cancelable PIN dialog and stores it in dialog. Its cancel link re-enables
     * btnRecharge. Confirming with an empty PIN only sets an error and keeps the dialog open.
     * Otherwise the PIN is sent for the user's cus_mobile and the dialog closes at once, leaving
     * btnRecharge disabled until the reply arrives.
     */
    fun confirmPin() {
        dialog = Dialog(this@InsuranceRechargeActivity, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setCancelable(false)
        dialog!!.setContentView(R.layout.layout_dialog_confirmpin)
        dialog.findViewById<EditText>(R.id.etPin).requestFocus()

        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
        }
        // Asks for the keyboard to show as soon as the dialog opens, so the PIN field can be typed
        // into right away.
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog!!.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {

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
        dialog!!.show()

    }

    /**
     * Second network step, started only by a successful PIN reply. It asks the server whether this
     * customer, number, amount and operator repeat an earlier request. When offline it re-enables
     * btnRecharge, since no reply will arrive to do so.
     */
    private fun checkIfSameRecharge(
        cus_id: String,
        mobile: String,
        amount: String,
        operator_code: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, CHECKSAMERECHARGE_API, this)
            mAPIcall.checkIfSameRecharge(cus_id, mobile, amount, operator_code)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
        }
    }

    /**
     * The reply is handled in the CONFIRMPIN_API branch. When offline, the button is re-enabled
     * here, because the PIN dialog has already closed.
     */
    private fun confirmPinApi(mobile: String, pin: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, CONFIRMPIN_API, this)
            mAPIcall.verifyPin(mobile, pin)
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
        }
    }

    /**
     * When offline, no request is made and the operator list stays empty, so the picker opens with
     * no entries.
     */
    private fun operatorApi(operator_type: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, OPERATORS_API, this)
            mAPIcall.getOperators(operator_type)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each branch parses result as a JSON object with a "status" string and treats any status
     * containing "true" as success; "true" passes and "false" does not. The flags are tested with
     * separate ifs, and a reply matches at most one of them. A reply that is not JSON, or that
     * lacks a key read with getString or getJSONObject, makes org.json throw JSONException, which
     * nothing here catches.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {


        if (flag.equals(OPERATORS_API)) {
            Log.e("OPERATORS_API", result.toString())
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

                // Entries are appended, not replaced. operatorname is read only for the log, but
                // the read still throws if an entry lacks that key.
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val operatorname = notifyObjJson.getString("operatorname")
                    Log.e("operator_name ", operatorname)

                    val mobilerechModal = Gson().fromJson<OperatorsModel>(
                        notifyObjJson.toString(),
                        OperatorsModel::class.java
                    )
                    mobileRechargeModalArrayList.add(mobilerechModal)
                }


            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }

        }

        // On success, the form is read again at reply time, not reused from the values sent
        // earlier, so any edits made while waiting go into the payment. The version preference is
        // asserted non-null with !!, which throws a NullPointerException if it is missing.
        if (flag.equals(CHECKSAMERECHARGE_API)) {

            Log.e("CHECKSAMERECHARGE_API", result.toString())
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val cus_id = userModel.cus_id
                val mobile = findViewById<EditText>(R.id.etFastagNumber).text.toString()
                val amount = findViewById<EditText>(R.id.etAmount).text.toString()
                val cus_type = userModel.cus_type
                val optional  = findViewById<EditText>(R.id.etOptional).text.toString()
                val cus_mobile = userModel.cus_mobile
                val pin = userModel.cus_pin
                val password = userModel.cus_pass

                val ver = AppPrefs.getStringPref("version", this)


                rechargeAPi(cus_id,mobile,amount,operator_code,cus_type,optional,cus_mobile,pin,password,
                    ver!!.toString(), AppCommonMethods.getDeviceId(this), AppCommonMethods.getDeviceName())
            } else {
                // A refusal re-enables the button and shows the server's message in a dialog whose
                // OK clears the form.
                findViewById<Button>(R.id.btnRecharge).setEnabled(true)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showFailedRechargeDialog(response)
            }

        }
        // message is read before the status test, so the key must be present even on success. On
        // success the duplicate check follows, using the current form and operator_code.
        if (flag.equals(CONFIRMPIN_API)) {

            Log.e("CONFIRMPIN_API", result.toString())
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val messageCode = jsonObject.getString("message")
            Log.e("status", status)
            Log.e("message", messageCode)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val cus_id = userModel.cus_id
                val mobile = findViewById<EditText>(R.id.etFastagNumber).text.toString()
                val amount = findViewById<EditText>(R.id.etAmount).text.toString()

                checkIfSameRecharge(cus_id, mobile, amount, operator_code)
                dialog.dismiss()
            } else {
                // A wrong PIN ends the chain. The button is re-enabled and the server message is
                // shown as a toast.
                findViewById<Button>(R.id.btnRecharge).setEnabled(true)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(this,messageCode)
                dialog.dismiss()

            }

        }

        // btnRecharge is re-enabled first, because this reply ends the chain whatever it says.
        if (flag.equals(RECHARGE_API)) {
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
            Log.e("RECHARGE_API", result.toString())
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                // The payload is nested. result.mess is the toast text, and result.result, when
                // present, carries recid, date and status.
                val response = jsonObject.getJSONObject("result")
                val message = response.getString("mess")
                // SUCCESS, FAILED and any other status all open InsuranceReceiptActivity with the
                // same bundle keys and finish this screen. The three branches differ only in the
                // status string they pass on. Without the inner object, only the toast shows and
                // the form stays as it is.
                if (response.has("result")) {
                    val res = response.getJSONObject("result")
                    transaction_Id = res.getString("recid")
                    datetime = res.getString("date")
                    statusResponse = res.getString("status")
                    if (statusResponse == "SUCCESS") {
                        toast(this,message)


                        // The number, operator name and amount in the bundle are read from the
                        // form at reply time.
                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Insurance")
                        bundle.putString(
                            "number",
                            findViewById<EditText>(R.id.etFastagNumber).text.toString()
                        )
                        bundle.putString(
                            "operator",
                            findViewById<TextView>(R.id.tvOperatorNameRec).text.toString()
                        )
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())
                        val intent = Intent(
                            this,
                            InsuranceReceiptActivity::class.java
                        )
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()


                    } else if (statusResponse == "FAILED") {
                        toast(this,message)

                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Insurance")
                        bundle.putString(
                            "number",
                            findViewById<EditText>(R.id.etFastagNumber).text.toString()
                        )
                        bundle.putString(
                            "operator",
                            findViewById<TextView>(R.id.tvOperatorNameRec).text.toString()
                        )
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())
                        val intent = Intent(
                            this,
                            InsuranceReceiptActivity::class.java
                        )
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()

                    } else {

                        toast(this,message)

                        val bundle = Bundle()
                        bundle.putString("status", statusResponse)
                        bundle.putString("service", "Insurance")
                        bundle.putString(
                            "number",
                            findViewById<EditText>(R.id.etFastagNumber).text.toString()
                        )
                        bundle.putString(
                            "operator",
                            findViewById<TextView>(R.id.tvOperatorNameRec).text.toString()
                        )
                        bundle.putString("datetime", datetime)
                        bundle.putString("transactionId", transaction_Id)
                        bundle.putString("amount", findViewById<EditText>(R.id.etAmount).text.toString())
                        val intent = Intent(
                            this,
                            InsuranceReceiptActivity::class.java
                        )
                        intent.putExtras(bundle)
                        startActivity(intent)
                        finish()

                    }
                } else {
                  toast(this,message)
                }


            } else {
                // A status without "true" shows the server message in the non-cancelable "Request
                // Status" dialog, whose OK leads to the reports screen.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val response = jsonObject.getString("message")
                showSuccessRechargeDialog(response)

            }

        }

        // If result.status is "FAILED", result.message is shown as a toast. Any other value reads
        // the first element of result.records, so an empty records array makes getJSONObject(0)
        // throw. If the outer status lacks "true", only the progress bar is hidden and no message
        // is shown.
        if (flag.equals("ELECTRICTY_INFO_API")) {

            Log.e("ELECTRICTY_INFO_API", result.toString())
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val response = jsonObject.getJSONObject("result")
                val result_type = response.getString("status")
                if (result_type == "FAILED") {
                    val tanper_Amount = response.getString("message")
                    toast(this,tanper_Amount)

                } else {
                    val record = response.getJSONArray("records").getJSONObject(0)
                    // The Billamount and CustomerName of the first record go into the summary
                    // dialog. The last argument is not "fast", so the amount gets the due-amount
                    // label.
                    showElectirictyDialog(response.getString("operator"), "Insurance", record.getString("Billamount"), record.getString("CustomerName"), "")
                }




            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE

            }


        }

    }

    /**
     * A non-cancelable summary dialog. type "fast" labels the amount as a balance, and any other
     * value labels it "Due Amount". Both btnPay and the close icon only dismiss it; no payment
     * starts from here.
     */
    private fun showElectirictyDialog(
        provider: String,
        service: String,
        Fast_Tag_Balance: String,
        customer_name: String,
        type: String
    ) {

        val dialog = Dialog(this@InsuranceRechargeActivity, R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_fastagbill)
        dialog.findViewById<TextView>(R.id.tvProvider).setText("Provider : " + provider)
        dialog.findViewById<TextView>(R.id.tvServices).setText("Service : " + service)

        dialog.findViewById<TextView>(R.id.tvConsumerName).setText("Customer Name : " + customer_name)

        if(type=="fast"){
            dialog.findViewById<TextView>(R.id.tvFastag).setText("Fast_Tag_Balance : " + Fast_Tag_Balance)
        }else{
            dialog.findViewById<TextView>(R.id.tvFastag).setText("Due Amount: " + Fast_Tag_Balance)
        }


        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener {
            dialog.dismiss()

        }

        dialog.show()

    }

    /**
     * Builds a new adapter over mobileRechargeModalArrayList each time it opens, showing the list
     * as it stands at that moment. After setContentView, the inflated view sits inside the
     * dialog's sheet container, whose BottomSheetBehavior gets a 600-pixel peek height. The null
     * branch throws with the same message a failed Kotlin cast would give.
     */
    private fun ShowBottomSheet() {

        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvspinner);
        recyclerView.layoutManager = LinearLayoutManager(this) as RecyclerView.LayoutManager
        operatorAdapter = OperatorListAdapter(
            recyclerView.context,
            mobileRechargeModalArrayList,
            this
        )
        view.findViewById<RecyclerView>(R.id.rvspinner)
            .setAdapter(operatorAdapter)
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        val parent: ViewParent? = view.getParent()
        if (parent != null) {
            val bottomSheetBehavior =
                BottomSheetBehavior.from(parent as View)
            bottomSheetBehavior.setPeekHeight(600)
        } else {
            throw NullPointerException("null cannot be cast to non-null type android.view.View")
        }
        bottomSheetDialog!!.show()
    }

    /**
     * Set from the inner RECHARGE_API result just before they go into the receipt bundle. Reading
     * them before that reply throws, since they are lateinit.
     */
    lateinit var datetime: String
    lateinit var transaction_Id: String
    lateinit var statusResponse: String

    /**
     * Last network step, started only from a successful CHECKSAMERECHARGE_API reply. It sends the
     * payment through billPay, with two empty strings in the positions after optional1. When
     * offline it re-enables btnRecharge, since no reply will come.
     */
    private fun rechargeAPi(
        cus_id: String,
        mobile: String,
        amount: String,
        operator: String,
        cus_type: String,
        optional1: String,
        cus_mobile: String,
        pin: String,
        password: String,
        version: String,
        device_id: String, device_Name: String
    ) {

        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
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
                cus_mobile,
                pin,
                password,
                version,
                device_id,
                device_Name
            )
        } else {
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnRecharge).setEnabled(true)
        }


    }

    /**
     * Cancelable, and shown when the duplicate check refuses. OK clears the number, amount and
     * operator text. operator_code keeps its old value, but the empty operator text makes both
     * buttons demand a new pick before they go on.
     */
    private fun showFailedRechargeDialog(response: String) {

        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Attention!")
        builder1.setMessage(response)

        builder1.setCancelable(true)
        builder1.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->

                findViewById<EditText>(R.id.etFastagNumber).setText("")
                findViewById<EditText>(R.id.etAmount).setText("")
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()



            })

        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * Non-cancelable, so the user must press OK. That clears the form, opens
     * AllRechargeReportsActivity and finishes this screen, leaving no way back to retry here.
     */
    private fun showSuccessRechargeDialog(response: String) {

        val builder1: AlertDialog.Builder = AlertDialog.Builder(this)
        builder1.setTitle("Request Status")
        builder1.setMessage("" + response)

        builder1.setCancelable(false)
        builder1.setPositiveButton("OK",
            DialogInterface.OnClickListener { dialog, which ->

                findViewById<EditText>(R.id.etFastagNumber).setText("")
                findViewById<EditText>(R.id.etAmount).setText("")
                findViewById<TextView>(R.id.tvOperatorNameRec).setText("")
                dialog.cancel()

                val intent =
                    Intent(this@InsuranceRechargeActivity, AllRechargeReportsActivity::class.java)
                startActivity(intent)
                finish()

            })


        val alert11: AlertDialog = builder1.create()
        alert11.show()
    }

    /**
     * lateinit, so reading it before onClickAtOKButton assigns it throws
     * UninitializedPropertyAccessException. The operator-text checks in both button handlers keep
     * reads behind a pick.
     */
    private lateinit var operator_code: String

    /**
     * Called by OperatorListAdapter with the picked entry. A null entry is ignored and the sheet
     * stays open. The trimmed opcodenew becomes operator_code for both the lookup and the payment.
     * bottomSheetDialog is set, because the adapter is only created inside ShowBottomSheet just
     * before that dialog is assigned.
     */
    override fun onClickAtOKButton(mobileRechargeModal: OperatorsModel?) {
        if (mobileRechargeModal != null) {


            findViewById<TextView>(R.id.tvOperatorNameRec).setText(mobileRechargeModal!!.operatorname)
            operator_code = mobileRechargeModal!!.opcodenew.trim().toString()
            opName = mobileRechargeModal!!.operatorname.trim().toString()
            qr_opcode = mobileRechargeModal!!.qr_opcode.trim().toString()
            bottomSheetDialog!!.dismiss()

        }
    }

    /**
     * If Build.MODEL already starts with Build.MANUFACTURER, the model is returned alone;
     * otherwise the two are joined with a space. For manufacturer "Maker", model "Maker Z1" gives
     * "Maker Z1" and model "Z1" also gives "Maker Z1". The prefix test is case-sensitive.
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

    /**
     * When the result for request code 123 arrives, the USB debugging check runs again. Other
     * request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 123) {
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeats the three device checks each time the screen comes to the foreground, including
     * right after onCreate and after returning from any dialog's activity or the settings screen.
     */
    override fun onResume() {
        super.onResume()

        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val isRothandler = RootDetector(packageManager)
        isRothandler.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
