/*
 * Sends a fund request made of an amount, a bank name and a deposit reference number. Tapping the
 * bank field calls the bank-list API, and its reply fills bankListModelArrayList and opens a
 * searchable bottom sheet. Picking a row writes the bank name back into that field. Both API calls
 * report to the one onAPICallCompleteListner, which tells the replies apart by their flag string.
 * The adapter is created only when the sheet is first shown, so filter works only after that; a
 * successful fund request shows the server message and closes the screen.
 */
package com.pelranix.esaypayall.fund_services

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * Sends a fund request to the upline: amount, the bank the money was deposited in and the
 * deposit's reference number.
 */
class RequestFundsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    SendMoneyBankListAdapter.ListAdapterListener {
    /**
     * Parsed from the "userModel" preference in onCreate; only its cus_id is sent with the fund
     * request.
     */
    lateinit var userModel: UserModel
    /**
     * Passed to AppApiCalls and compared against the flag in onAPICallCompleteListner to route the
     * bank-list reply.
     */
    private val AEPS_BANKS = "AEPS_BANKS"
    /**
     * Routes the fund-request reply the same way.
     */
    private val FUND_REQUEST = "FUND_REQUEST"
    /**
     * Full bank list from the latest bank-list reply, cleared and refilled on each one. filter
     * only reads it, so clearing the search box brings every bank back.
     */
    var bankListModelArrayList: ArrayList<SendMoneyBankListModel> = ArrayList()
    /**
     * Assigned in showBottomSheetBankList; filter uses it, which is safe only because filter is
     * reachable solely from the sheet's own search box.
     */
    lateinit var sendMoneyBankListAdapter: SendMoneyBankListAdapter
    /**
     * A new sheet is created for each successful bank-list reply; onClickAtOKButton dismisses the
     * current one.
     */
    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_request_funds)

        // The same three device checks run again in onResume.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        // The bank list is fetched on every tap; its reply opens the picker.
        findViewById<TextView>(R.id.tvRequestBank).setOnClickListener {
            // The list is fetched again on every tap, so the sheet always shows the latest server
            // reply.
            bankList()
        }

        findViewById<Button>(R.id.btnRequestFunds).setOnClickListener {
            val etAmount = findViewById<EditText>(R.id.etRequestAmount)
            val tvBank = findViewById<TextView>(R.id.tvRequestBank)
            val etReference = findViewById<EditText>(R.id.etRequestReferenceNo)
            // A blank or non-numeric amount parses to null and counts as 0.0, so "", "abc", "0"
            // and "-5" are all rejected while "10.50" passes. The raw text, not the parsed number,
            // is what gets sent.
            if ((etAmount.text.toString().toDoubleOrNull() ?: 0.0) <= 0.0) {
                etAmount.requestFocus()
                etAmount.error = "Invalid Amount"
            } else if (tvBank.text.toString().isEmpty()) {
                toast("Please Select Bank")
            } else if (etReference.text.toString().isEmpty()) {
                etReference.requestFocus()
                etReference.error = "Invalid Reference Number"
            } else {
                // The bank is sent by name, and the amount and reference are sent untrimmed,
                // exactly as typed.
                fundRequest(
                    userModel.cus_id,
                    etAmount.text.toString(),
                    tvBank.text.toString(),
                    etReference.text.toString()
                )
            }
        }
    }

    private fun bankList() {
        // The spinner is shown before the network check; the offline branch or the reply handler
        // hides it again.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The reply arrives in onAPICallCompleteListner under the bank-list flag.
            val mAPIcall = AppApiCalls(this, AEPS_BANKS, this)
            mAPIcall.bankListAeps()
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    private fun fundRequest(cus_id: String, amount: String, bank_name: String, reference_no: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, FUND_REQUEST, this)
            // The reply arrives in onAPICallCompleteListner under the fund-request flag.
            mAPIcall.fundRequest(cus_id, amount, bank_name, reference_no)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    private fun showBottomSheetBankList() {
        // Inflated with no parent because the BottomSheetDialog supplies the container in
        // setContentView.
        val dialogView: View = layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)
        dialogView.findViewById<EditText>(R.id.etSearchMobName).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The list is re-filtered after every edit of the search box.
                filter(s.toString())
            }
        })
        val rvBankList = dialogView.findViewById<RecyclerView>(R.id.rvBankList)
        rvBankList.layoutManager = LinearLayoutManager(this)
        // The adapter starts with the full list; filter later replaces it with a subset through
        // updateList.
        sendMoneyBankListAdapter = SendMoneyBankListAdapter(rvBankList.context, bankListModelArrayList, this)
        rvBankList.adapter = sendMoneyBankListAdapter
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog!!.setContentView(dialogView)
        // dialogView.parent exists only after setContentView places the view in the dialog's
        // container, so this line must follow it. It opens the sheet fully expanded.
        BottomSheetBehavior.from(dialogView.parent as View).state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog!!.show()
    }

    /**
     * Keeps the banks whose name contains the text, ignoring case. "ank" matches "First Bank", and
     * an empty string matches every bank, which restores the full list.
     */
    fun filter(text: String) {
        val temp: ArrayList<SendMoneyBankListModel> = ArrayList()
        for (d in bankListModelArrayList) {
            if (d.bankName.contains(text, ignoreCase = true)) {
                temp.add(d)
            }
        }
        sendMoneyBankListAdapter.updateList(temp)
    }

    /**
     * A null model leaves the bank field unchanged, but the sheet is still dismissed.
     */
    override fun onClickAtOKButton(mobileRechargeModal: SendMoneyBankListModel?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.tvRequestBank).text = mobileRechargeModal.bankName
        }
        bottomSheetDialog?.dismiss()
    }

    /**
     * Each branch hides the spinner. A reply counts as a success when its "status" string contains
     * "true".
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_BANKS) {
            Log.e(AEPS_BANKS, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // Cleared before parsing, so a failed reply leaves the list empty rather than stale.
            bankListModelArrayList.clear()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            if (status.contains("true")) {
                val jsonArray = jsonObject.getJSONArray("result")
                for (i in 0 until jsonArray.length()) {
                    bankListModelArrayList.add(
                        Gson().fromJson(jsonArray.getJSONObject(i).toString(), SendMoneyBankListModel::class.java)
                    )
                }
                // The picker opens only when the reply succeeds; on failure the server message is
                // toasted instead.
                showBottomSheetBankList()
            } else {
                toast(jsonObject.getString("message"))
            }
        }
        if (flag == FUND_REQUEST) {
            Log.e(FUND_REQUEST, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            val message = jsonObject.getString("message")
            if (status.contains("true")) {
                toast(message)
                // The screen closes only on success; on failure the inputs stay so the user can
                // retry.
                finish()
            } else {
                toast(message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 123 the USB debugging check runs again.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * The device checks run again each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }
}
