/*
 * Subclasses supply the layout, the operator type, the service label and the receipt screen;
 * everything else runs here. Every call goes through request() with a flag, and the single
 * onAPICallCompleteListner branches on that flag, so each step of the payment starts the next from
 * inside the previous reply. Between steps the state lives in the form fields, in operator_code
 * (set from the operator sheet) and in btnRecharge, which is disabled at the confirm dialog and
 * re-enabled wherever the chain stops.
 */
package com.pelranix.esaypayall.recharge_services

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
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
import org.json.JSONObject

/**
 * The flow of the bill screens (as GasRechargeActivity and its siblings run it): operator sheet,
 * bill fetch where the layout has btnViewDetails, confirm dialog, PIN check, duplicate check,
 * billPay, then the receipt, or the "Request Status" dialog and the recharge report.
 */
abstract class BillPaymentActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    OperatorListAdapter.ListAdapterListener {

    /**
     * The layout passed to setContentView. It must contain etNumber, etAmount, tvOperatorNameRec,
     * btnRecharge, progress_bar, and custToolbar with ivBackBtn; btnViewDetails and etBillingUnit
     * are optional.
     */
    abstract val layoutId: Int
    /**
     * Sent to getOperators to choose the operator list.
     */
    abstract val operatorType: String
    /**
     * Put into the receipt bundle under "service"; receiptActivity is the screen that bundle
     * opens.
     */
    abstract val service: String
    abstract val receiptActivity: Class<*>

    /**
     * Each flag goes to AppApiCalls with its request and comes back with the reply, where it
     * selects the branch in onAPICallCompleteListner; the flags must be distinct.
     */
    private val OPERATORS_API = "OPERATORS_API"
    private val ELECTRICTY_INFO_API = "ELECTRICTY_INFO_API"
    private val CONFIRMPIN_API = "CONFIRMPIN_API"
    private val CHECKSAMERECHARGE_API = "CHECKSAMERECHARGE_API"
    private val RECHARGE_API = "RECHARGE_API"

    lateinit var userModel: UserModel
    /**
     * Filled by the OPERATORS_API reply and read each time the operator sheet opens; before that
     * reply arrives, the sheet is empty.
     */
    var operatorList = ArrayList<OperatorsModel>()
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Empty until an operator is picked. validNumberAndOperator refuses to continue while it is
     * empty, and the OK of showDialog clears it again.
     */
    private var operator_code = ""

    /**
     * Each access runs findViewById again; no view reference is kept.
     */
    private val etNumber get() = findViewById<EditText>(R.id.etNumber)
    private val etAmount get() = findViewById<EditText>(R.id.etAmount)
    private val tvOperatorNameRec get() = findViewById<TextView>(R.id.tvOperatorNameRec)
    private val btnRecharge get() = findViewById<Button>(R.id.btnRecharge)
    private val progressBar get() = findViewById<ProgressBar>(R.id.progress_bar)
    /**
     * Nullable because only some layouts have this field; when it is absent, billPay gets "" and
     * the receipt has no billingUnit.
     */
    private val etBillingUnit: EditText? get() = findViewById(R.id.etBillingUnit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
            .setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        request(OPERATORS_API) { getOperators(operatorType) }

        tvOperatorNameRec.setOnClickListener { showOperatorSheet() }
        // Only layouts with btnViewDetails offer the bill fetch, which needs a number and an
        // operator but no amount.
        val btnViewDetails: Button? = findViewById(R.id.btnViewDetails)
        btnViewDetails?.setOnClickListener {
            if (validNumberAndOperator()) {
                request(ELECTRICTY_INFO_API) {
                    getBillDetails(etNumber.text.toString(), operator_code,
                        AppCommonMethods.getDeviceId(this@BillPaymentActivity), AppCommonMethods.getDeviceName(),
                        userModel.cus_pin, userModel.cus_pass, userModel.cus_mobile, userModel.cus_type)
                }
            }
        }
        btnRecharge.setOnClickListener {
            // The amount is only checked for emptiness; its text goes to the duplicate check and
            // to billPay as typed.
            if (etAmount.text.isEmpty()) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else if (validNumberAndOperator()) {
                showConfirmPaymentDialog()
            }
        }
    }

    /**
     * The number is checked first, so with both missing only the number error shows; returns false
     * after marking the first empty field.
     */
    private fun validNumberAndOperator(): Boolean {
        if (etNumber.text.isEmpty()) {
            etNumber.requestFocus()
            etNumber.error = "Invalid Number"
            return false
        }
        if (operator_code.isEmpty()) {
            tvOperatorNameRec.requestFocus()
            tvOperatorNameRec.error = "Invalid Operator"
            return false
        }
        return true
    }

    /**
     * Runs the given AppApiCalls call with the flag only when the network is up, showing the
     * progress bar first. Without a network it shows a toast and re-enables btnRecharge, which
     * ends the payment chain at whatever step called it.
     */
    private fun request(flag: String, send: AppApiCalls.() -> Unit) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progressBar.visibility = View.VISIBLE
            AppApiCalls(this, flag, this).send()
        } else {
            toast(getString(R.string.error_internet))
            btnRecharge.isEnabled = true
        }
    }

    private fun showConfirmPaymentDialog() {
        // Disabled here and left disabled along the chain; each step that stops the chain enables
        // it again.
        btnRecharge.isEnabled = false
        AlertDialog.Builder(this)
            .setTitle("Attention!")
            .setMessage("Do you want to Proceed Recharge for ${etNumber.text}?")
            .setCancelable(true)
            .setPositiveButton("OK") { dialog, _ ->
                confirmPin()
                // dismiss, unlike cancel, does not fire the cancel listener below, so the button
                // stays disabled while the PIN dialog is up.
                dialog.dismiss()
            }
            .setNegativeButton("CANCEL") { dialog, _ ->
                dialog.cancel()
                // Cancel, back and an outside tap all re-enable the button; back and outside tap
                // do it through the cancel listener.
                btnRecharge.isEnabled = true
            }
            .setOnCancelListener { btnRecharge.isEnabled = true }
            .show()
    }

    private fun confirmPin() {
        val dialog = Dialog(this, R.style.ThemeOverlay_MaterialComponents_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so leaving without a PIN goes through tvDialogCancel, which re-enables
        // the button.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_confirmpin)
        val etPin = dialog.findViewById<EditText>(R.id.etPin)
        etPin.requestFocus()
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.findViewById<TextView>(R.id.tvDialogCancel).setOnClickListener {
            dialog.dismiss()
            btnRecharge.isEnabled = true
        }
        dialog.findViewById<TextView>(R.id.tvConfirmPin).setOnClickListener {
            if (etPin.text.isEmpty()) {
                etPin.requestFocus()
                etPin.error = "Please Enter Pin"
            } else {
                // The PIN goes to verifyPin with cus_mobile; the dialog closes at once, and the
                // CONFIRMPIN_API reply carries on from there.
                request(CONFIRMPIN_API) { verifyPin(userModel.cus_mobile, etPin.text.toString()) }
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun showOperatorSheet() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet, null)
        val rvspinner = view.findViewById<RecyclerView>(R.id.rvspinner)
        rvspinner.layoutManager = LinearLayoutManager(this)
        // A fresh adapter over the shared operatorList is made on every open; its taps come back
        // to onClickAtOKButton.
        rvspinner.adapter = OperatorListAdapter(this, operatorList, this)
        bottomSheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
        bottomSheetDialog!!.setContentView(view)
        BottomSheetBehavior.from(view.parent as View).peekHeight = 600
        bottomSheetDialog!!.show()
    }

    override fun onClickAtOKButton(operatorsModel: OperatorsModel?) {
        if (operatorsModel != null) {
            tvOperatorNameRec.text = operatorsModel.operatorname
            tvOperatorNameRec.error = null
            // Trimmed, so spaces around opcodenew in the reply are not sent; a null model is
            // ignored and the sheet stays open.
            operator_code = operatorsModel.opcodenew.trim()
            bottomSheetDialog!!.dismiss()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.e(flag, result)
        // Every reply hides the progress bar, and each needs a JSON body with "status"; otherwise
        // JSONObject or getString throws.
        progressBar.visibility = View.INVISIBLE
        val jsonObject = JSONObject(result)
        val status = jsonObject.getString("status")
        when (flag) {
            // A failed operator load is silent; each successful one appends to operatorList
            // without clearing it.
            OPERATORS_API -> if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    operatorList.add(Gson().fromJson(cast.getJSONObject(i).toString(), OperatorsModel::class.java))
                }
            }
            ELECTRICTY_INFO_API -> if (status.contains("true")) {
                val response = jsonObject.getJSONObject("result")
                // An outer status containing "true" can still carry an inner status of "FAILED";
                // in that case the inner message is shown.
                if (response.getString("status") == "FAILED") {
                    toast(response.getString("message"))
                } else {
                    val records = response.getJSONArray("records")
                    // One dialog opens per record. With two records, two dialogs open with the
                    // second on top, and whichever Pay is tapped last sets the amount.
                    for (i in 0 until records.length()) {
                        val record = records.getJSONObject(i)
                        showBillDialog(response.getString("tel"), response.getString("operator"),
                            record.getString("CustomerName"), record.getString("Billamount"), record.getString("Duedate"))
                    }
                }
            } else {
                toast(jsonObject.getString("message"))
            }
            CONFIRMPIN_API -> if (status.contains("true")) {
                // The PIN passed, so the duplicate check runs with the current number, amount and
                // operator_code.
                request(CHECKSAMERECHARGE_API) {
                    checkIfSameRecharge(userModel.cus_id, etNumber.text.toString(), etAmount.text.toString(), operator_code)
                }
            } else {
                btnRecharge.isEnabled = true
                toast(jsonObject.getString("message"))
            }
            CHECKSAMERECHARGE_API -> if (status.contains("true")) {
                // Not a duplicate, so the bill is paid. The two "" arguments are sent as they
                // stand, and the version comes from the "version" preference, or "" if none is
                // saved.
                request(RECHARGE_API) {
                    billPay(userModel.cus_id, etNumber.text.toString(), etAmount.text.toString(), operator_code,
                        userModel.cus_type, etBillingUnit?.text?.toString() ?: "", "", "", userModel.cus_mobile,
                        userModel.cus_pin, userModel.cus_pass, AppPrefs.getStringPref("version", this@BillPaymentActivity) ?: "",
                        AppCommonMethods.getDeviceId(this@BillPaymentActivity), AppCommonMethods.getDeviceName())
                }
            } else {
                btnRecharge.isEnabled = true
                showDialog("Attention!", jsonObject.getString("message"), false)
            }
            RECHARGE_API -> {
                // Enabled for every payment reply, so after a failure, or a success without a
                // receipt, the user can pay again.
                btnRecharge.isEnabled = true
                if (status.contains("true")) {
                    val response = jsonObject.getJSONObject("result")
                    toast(response.getString("mess"))
                    // A success without an inner "result" only shows the toast and stays on the
                    // filled form.
                    if (response.has("result")) {
                        val res = response.getJSONObject("result")
                        openReceipt(res.getString("status"), res.getString("date"), res.getString("recid"))
                    }
                } else {
                    // A failed payment leads to the recharge report rather than back to the form.
                    showDialog("Request Status", jsonObject.getString("message"), true)
                }
            }
        }
    }

    /**
     * Carries the number, amount and operator name as they stand in the form, plus the reply's
     * status, date and recid, to receiptActivity. It then finishes, so back skips this screen.
     */
    private fun openReceipt(status: String, datetime: String, transactionId: String) {
        val bundle = Bundle()
        bundle.putString("status", status)
        bundle.putString("service", service)
        bundle.putString("number", etNumber.text.toString())
        bundle.putString("operator", tvOperatorNameRec.text.toString())
        bundle.putString("datetime", datetime)
        bundle.putString("transactionId", transactionId)
        bundle.putString("amount", etAmount.text.toString())
        // billingUnit is added only when the layout has that field.
        etBillingUnit?.let { bundle.putString("billingUnit", it.text.toString()) }
        startActivity(Intent(this, receiptActivity).putExtras(bundle))
        finish()
    }

    private fun showBillDialog(number: String, operator: String, customerName: String, billAmount: String, dueDate: String) {
        val dialog = Dialog(this, R.style.SheetDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.layout_dialog_fastag)
        dialog.findViewById<TextView>(R.id.tvConsumerNumber).text = "Consumer Number : $number"
        dialog.findViewById<TextView>(R.id.tvConsumerOperator).text = "Operator : $operator"
        dialog.findViewById<TextView>(R.id.tvConsumerName).text = "Customer Name : $customerName"
        dialog.findViewById<TextView>(R.id.tvConsumerBillAmnt).text = "Bill Amount : $billAmount"
        dialog.findViewById<TextView>(R.id.tvConsumerRecharge).text = "Due Date : $dueDate"
        dialog.findViewById<TextView>(R.id.btnPay).setOnClickListener {
            // Pay only copies the bill amount into etAmount; the user still has to go through
            // btnRecharge.
            etAmount.setText(billAmount)
            dialog.dismiss()
        }
        dialog.findViewById<ImageView>(R.id.ivCloseTab).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /** The duplicate check's "Attention!" clears the form; the billPay failure opens the recharge report. */
    private fun showDialog(title: String, message: String, toReports: Boolean) {
        // toReports decides whether the dialog can be cancelled. The duplicate-check dialog can
        // also close by back or an outside tap, which skips the OK handler and keeps the form; the
        // payment-failure dialog closes only through OK.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(!toReports)
            .setPositiveButton("OK") { dialog, _ ->
                etNumber.setText("")
                etAmount.setText("")
                tvOperatorNameRec.text = ""
                // Clearing operator_code makes validNumberAndOperator refuse until an operator is
                // picked again.
                operator_code = ""
                dialog.cancel()
                if (toReports) {
                    startActivity(Intent(this, AllRechargeReportsActivity::class.java))
                    finish()
                }
            }
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 reruns only the USB debugging check.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
