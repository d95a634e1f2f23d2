/*
 * Screen where a user enters a bank beneficiary for the stored money-transfer sender and sends it
 * to the server. On open it runs the device checks, requests the paysprint bank list, and locks
 * the beneficiary mobile to the stored DMT login number. It wires two buttons: one checks the
 * account fields and asks the server for a verification charge, and the other checks every field
 * and sends the add request. Each network call goes through AppApiCalls with a string tag, and
 * every reply returns to onAPICallCompleteListner, which parses the JSON by that tag and updates
 * lists, dialogs or fields. A bank must be picked from a bottom sheet before adding, because the
 * selection callback supplies the bank id the add request needs.
 */
package com.pelranix.esaypayall.dmt

import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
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
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.dmt.dmt_paysprint.DmtBankListPaysprintAdapter
import com.pelranix.esaypayall.dmt.dmt_paysprint.DmtBankListPaysprintModel
import com.pelranix.esaypayall.fund_services.SendMoneyBankListAdapter
import com.pelranix.esaypayall.fund_services.SendMoneyBankListModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements one onClickAtOKButton overload per bank model type, plus the API completion callback.
 * Every selection overload closes the sheet held in bottomSheetDialogUsers.
 */
class AddBeneficiaryActivity : AppCompatActivity(), BankListAdapter.ListAdapterListener, AppApiCalls.OnAPICallCompleteListener,
    SendMoneyBankListAdapter.ListAdapterListener, DmtBankListPaysprintAdapter.ListAdapterListener {
    /**
     * Holds the bank sheet opened most recently. Each Show...BankList call replaces it with a new
     * dialog, and the selection callbacks dismiss it.
     */
    var bottomSheetDialogUsers: BottomSheetDialog? = null
    lateinit var bankListAdapter: BankListAdapter
    lateinit var userModel: UserModel
    /**
     * Set once in onCreate from the validateBank checkbox state. Ticking or clearing the box later
     * does not change it.
     */
    lateinit var type: String
    lateinit var accNumber: String
    lateinit var accHolderName: String
    lateinit var ifscNumber: String
    /**
     * Assigned only by the BankListModel selection overload.
     */
    lateinit var bank_code: String
    /**
     * Assigned from result.bank in the GET_ACCOUNT_VERIFY_CHARGE reply before that charge dialog
     * is shown.
     */
    lateinit var charge: String
    /**
     * Assigned from the GET_BANK_VERIFICATION_CHARGE reply. The confirm dialog's OK button reads
     * it again when it sends the verification request.
     */
    lateinit var bankVerifycharge: String
    lateinit var mobileNumber: String
    lateinit var dmtType: String
    lateinit var dmtMobile: String
    /**
     * Assigned only when a bank is picked from the paysprint sheet. The add button passes it to
     * the request, so a paysprint bank must be chosen first; reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paysprint_bank_id: String
    /**
     * Full, unfiltered list behind the generic bank sheet. filter reads it without changing it,
     * and only the RECIPIENT_LIST and AEPS_BANKS replies clear and refill it.
     */
    var bankListModelArrayList: ArrayList<SendMoneyBankListModel> = ArrayList()
    /**
     * Full paysprint bank list, cleared and refilled by the DMT_BANK_LIST_PAYSPRINT reply.
     * filterPaysprintBank only reads it, so clearing the search brings every bank back.
     */
    var bankListPaysprintModelArrayList: ArrayList<DmtBankListPaysprintModel> = ArrayList()
    lateinit var sendMoneyBankListAdapter: SendMoneyBankListAdapter
    lateinit var dmtBankListPaysprintAdapter: DmtBankListPaysprintAdapter
    /**
     * Each tag is handed to AppApiCalls with a request and comes back as the flag in
     * onAPICallCompleteListner, where it selects the parsing branch. The values must stay distinct
     * so that one reply matches only one branch.
     */
    private val RECIPIENT_LIST = "RECIPIENT_LIST"
    private val GET_ACCOUNT_VERIFY_CHARGE = "GET_ACCOUNT_VERIFY_CHARGE"
    private val ADD_BENEFICIARY_PYTM = "ADD_BENEFICIARY_PYTM"
    private val BANK_ACCOUNT_VALIDATE = "BANK_ACCOUNT_VALIDATE"
    private val VERIFY_ACCOUNT = "VERIFY_ACCOUNT"
    private val GET_BANK_VERIFICATION_CHARGE = "GET_BANK_VERIFICATION_CHARGE"
    private val AEPS_BANKS = "AEPS_BANKS"
    private val DMT_BANK_LIST_PAYSPRINT = "DMT_BANK_LIST_PAYSPRINT"
    private val ADD_DMT_BENEFICIARY_PAYSPRINT = "ADD_DMT_BENEFICIARY_PAYSPRINT"
    var flag1: Boolean? = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The outer check admits API 21 and up. From API 23 the status bar gets the themed colour
        // through getColor(int, Theme), which needs that level. On 21 and 22 only the
        // draw-system-bar flag is set.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = resources.getColor(R.color.status_bar, theme)

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        setContentView(R.layout.activity_add_beneficiary)
        // The same three device checks run again in onResume, so on a first start they run twice:
        // once here and once when the activity resumes.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = getPackageManager()
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        // Only the exact, case-sensitive value "paysprint" opens the paysprint bank sheet. Any
        // other value opens the generic sheet.
        dmtType = AppPrefs.getStringPref("dmtType", this).toString()
        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn)
            .setOnClickListener {
                onBackPressed()
            }
        // Requested at once so the paysprint list is usually filled before the user taps the bank
        // field. A sheet opened before the reply arrives builds its adapter from the list while it
        // is still empty.
        dmtBankListPaysprint()
        findViewById<TextView>(R.id.tvDOB).setOnClickListener {
            TodatePicker()
        }
        val gson = Gson()
        // The customer record must already be stored as JSON under "userModel". Its cus_id and
        // cus_mobile are sent with the charge lookup and the verification request.
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(
            json,
            UserModel::class.java
        )

        dmtMobile = AppPrefs.getStringPref("dmtLoginMobile", this).toString()
        // The mobile shown and sent with the add request is always the DMT login number. Disabling
        // the field and making it unfocusable stops the user from entering another sender.
        findViewById<EditText>(R.id.etBeneficiaryMobile).setText(dmtMobile)

        findViewById<EditText>(R.id.etBeneficiaryMobile).setFocusable(false)
        findViewById<EditText>(R.id.etBeneficiaryMobile).setEnabled(false)

        findViewById<TextView>(R.id.etBeneficiaryBank).setOnClickListener {
            if (dmtType.equals("paysprint")) {
                ShowBottomSheetPaysprintBankList()
            } else {
                ShowBottomSheetBankList()
            }
        }
        // Read only at creation, so this reflects the checkbox's initial state from the layout.
        if (findViewById<CheckBox>(R.id.validateBank).isChecked()) {
            type = "validate_bank"
        } else {
            type = "none"
        }

        // Verification requires account and IFSC to be non-empty and the confirm field to match the
        // account; name and bank are not checked. The flow is: charge request (151), charge dialog
        // (425), verifyBankAccount on OK, and finally the returned name written at 508.
        findViewById<TextView>(R.id.tvVerifyAccountBtn).setOnClickListener {
            val str = findViewById<EditText>(R.id.etBenifAccnNo).text.toString()
            if (str.length == 0) {
                findViewById<EditText>(R.id.etBenifAccnNo).requestFocus()
                findViewById<EditText>(R.id.etBenifAccnNo).error = "Invalid Bank Account"
            } else {
                val con = findViewById<EditText>(R.id.etConfirmAccount).text.toString()
                if (con.length == 0 || con != str) {
                    findViewById<EditText>(R.id.etConfirmAccount).requestFocus()
                    findViewById<EditText>(R.id.etConfirmAccount).error = "Invalid Bank Account"
                } else {
                    val ifsc = findViewById<EditText>(R.id.etBenifIFSCNo).text.toString()
                    if (ifsc.length == 0) {
                        findViewById<EditText>(R.id.etBenifIFSCNo).requestFocus()
                        findViewById<EditText>(R.id.etBenifIFSCNo).error = "Invalid IFSC Number"
                    } else {
                        // The charge reply reads the IFSC, account and bank fields again when it
                        // arrives, so edits made while the request is in flight are what gets
                        // verified.
                        getBankVerificationCharge(userModel.cus_id)
                    }
                }
            }
        }

        // Fields are checked top to bottom, and only the first empty one gets focus and an error.
        // The request goes out only when every check passes. The confirm field must be non-empty
        // and match the account number.
        findViewById<Button>(R.id.btnAddBeneficiary).setOnClickListener {
            val accHolderName =
                findViewById<EditText>(R.id.etBeneficiaryName).text.toString()
            if (accHolderName.length == 0) {
                findViewById<EditText>(R.id.etBeneficiaryName).requestFocus()
                findViewById<EditText>(R.id.etBeneficiaryName).error =
                    "Invalid Beneficiary Name"
            } else {
                val accNumber =
                    findViewById<EditText>(R.id.etBenifAccnNo).text.toString()
                if (accNumber.length == 0) {
                    findViewById<EditText>(R.id.etBenifAccnNo).requestFocus()
                    findViewById<EditText>(R.id.etBenifAccnNo).error =
                        "Invalid Bank Account"
                } else {
                    val con = findViewById<EditText>(R.id.etConfirmAccount).text.toString()
                    if (con.length == 0 || con != accNumber) {
                        findViewById<EditText>(R.id.etConfirmAccount).requestFocus()
                        findViewById<EditText>(R.id.etConfirmAccount).error = "Invalid Bank Account"
                    } else {
                        val ifsc = findViewById<EditText>(R.id.etBenifIFSCNo).text.toString()
                        if (ifsc.length == 0) {
                            findViewById<EditText>(R.id.etBenifIFSCNo).requestFocus()
                            findViewById<EditText>(R.id.etBenifIFSCNo).error =
                                "Invalid Bank IFSC"
                        } else {
                            // This field is filled only by a bank sheet selection, so an empty
                            // value means no bank has been picked yet.
                            val bankName =
                                findViewById<TextView>(R.id.etBeneficiaryBank).text.toString()
                            if (bankName.length == 0) {
                                findViewById<TextView>(R.id.etBeneficiaryBank).requestFocus()
                                findViewById<TextView>(R.id.etBeneficiaryBank).error =
                                    "Invalid Bank Name"
                            } else {
                                val Address =
                                    findViewById<EditText>(R.id.etAddress).text.toString()
                                if (Address.isEmpty()) {
                                    findViewById<EditText>(R.id.etAddress).requestFocus()
                                    findViewById<EditText>(R.id.etAddress).error = "Invalid Address"
                                } else {
                                    val Pincode =
                                        findViewById<EditText>(R.id.etPincode).text.toString()
                                    // Only a minimum length is enforced. For example, "56001" (5
                                    // characters) is rejected and "560001" passes; longer input is
                                    // not rejected here.
                                    if (Pincode.isEmpty() || findViewById<EditText>(R.id.etPincode).length() < 6) {
                                        findViewById<EditText>(R.id.etPincode).requestFocus()
                                        findViewById<EditText>(R.id.etPincode).error =
                                            "Invalid Pincode"
                                    } else {
                                        val dob =
                                            findViewById<TextView>(R.id.tvDOB).text.toString()
                                        // The DOB text comes only from TodatePicker, in d/M/yyyy
                                        // form.
                                        if (dob.isEmpty()) {
                                            findViewById<TextView>(R.id.tvDOB).requestFocus()
                                            findViewById<TextView>(R.id.tvDOB).error =
                                                "Invalid Date of Birth"
                                        } else {
                                            // Every value is read from its field again at send
                                            // time. paysprint_bank_id must already hold a
                                            // selection from the paysprint sheet.
                                            addBeneficiaryPaysprint(
                                                findViewById<EditText>(R.id.etBeneficiaryMobile).text.toString(),
                                                findViewById<EditText>(R.id.etBeneficiaryName).text.toString(),
                                                paysprint_bank_id,
                                                findViewById<EditText>(R.id.etBenifAccnNo).text.toString(),
                                                findViewById<EditText>(R.id.etBenifIFSCNo).text.toString(),
                                                findViewById<EditText>(R.id.etAddress).text.toString(),
                                                findViewById<EditText>(R.id.etPincode).text.toString(),
                                                findViewById<TextView>(R.id.tvDOB).text.toString()
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        findViewById<EditText>(R.id.etConfirmAccount).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Runs only when the confirm field changes. Editing the account field afterwards
                // leaves the tick or cross as it was until the confirm field is edited again.
                if(findViewById<EditText>(R.id.etBenifAccnNo).text.toString().equals(findViewById<EditText>(R.id.etConfirmAccount).text.toString()) ) {
                    findViewById<ImageView>(R.id.ivAccNumberConfirm)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_baseline_check_circle_24))
                }else{
                    findViewById<ImageView>(R.id.ivAccNumberConfirm)
                        .setImageDrawable(resources.getDrawable(R.drawable.ic_baseline_cancel))
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

    }
    /**
     * Starts the verification chain: a successful reply stores the charge and opens
     * showBankVerifyChargeDialog, and its OK button calls verifyBankAccount.
     */
    private fun getBankVerificationCharge(
        cus_id: String
    ) {
        // The progress bar is hidden by the matching response branch in
        // onAPICallCompleteListner, or by the offline branch below.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_BANK_VERIFICATION_CHARGE, this)
            mAPIcall.getBankVerificationCharge(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Fills bankListModelArrayList through the AEPS_BANKS reply. That reply does not open a sheet;
     * the list is used the next time ShowBottomSheetBankList opens.
     */
    fun bankListAeps() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, AEPS_BANKS, this)
            mAPIcall.bankListAeps()
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The DMT_BANK_LIST_PAYSPRINT reply only refills bankListPaysprintModelArrayList. The sheet
     * opens when the user taps the bank field.
     */
    fun dmtBankListPaysprint() {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, DMT_BANK_LIST_PAYSPRINT, this)
            mAPIcall.dmtBankListPaysprint()
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Cancelable confirmation for the charge from GET_ACCOUNT_VERIFY_CHARGE. OK sends the
     * verification request with this charge and the customer's mobile and id. Cancel or dismissal
     * sends nothing.
     */
    private fun showVerifyAccountChargeDialog(
        charge: String,
        ifsc_code: String,
        account_number: String,
        bank_name: String
    ) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Please Verify..")
        builder1.setMessage("To verify account, $charge Rupees will be deducted from your wallet balance.")
        builder1.setCancelable(true)
        builder1.setPositiveButton(
            "OK"
        ) { di, i ->
            verifyBankAccount(
                ifsc_code,
                account_number,
                bank_name,
                userModel.cus_mobile,
                userModel.cus_id,
                charge
            )
            di.cancel()
        }

        builder1.setNegativeButton(
            "CANCEL"
        ) { di, i -> di.cancel() }

        val alert11 = builder1.create()
        alert11.show()

    }

    /**
     * Inflates a new sheet and builds a new adapter each time, so a search typed in an earlier
     * sheet does not carry over and the full list is shown first.
     */
    private fun ShowBottomSheetBankList() {
        val dialogView: View =
            layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)
        dialogView.findViewById<EditText>(R.id.etSearchMobName)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // Filtering runs after each edit and always starts from the full list, so
                    // deleting characters widens the results again.
                    filter(s.toString())
                }
            })
        val rvBankList = dialogView.findViewById<RecyclerView>(R.id.rvBankList)
        rvBankList.setLayoutManager(LinearLayoutManager(this))
        sendMoneyBankListAdapter = SendMoneyBankListAdapter(
            rvBankList.context, bankListModelArrayList, this
        )
        dialogView.findViewById<RecyclerView>(R.id.rvBankList).adapter =
            sendMoneyBankListAdapter
        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(dialogView)
        // The view only gets a parent once setContentView has placed it in the dialog, so this
        // must come after that call. Expanding the sheet shows the list at full height without
        // dragging.
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(dialogView.getParent() as View)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetDialogUsers!!.show()
    }

    /**
     * Same construction as the generic sheet, but backed by the paysprint list and adapter, whose
     * selection callback also records bank_id.
     */
    private fun ShowBottomSheetPaysprintBankList() {
        val dialogView: View =
            layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)
        dialogView.findViewById<EditText>(R.id.etSearchMobName)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    filterPaysprintBank(s.toString())
                }
            })
        val rvBankList = dialogView.findViewById<RecyclerView>(R.id.rvBankList)
        rvBankList.setLayoutManager(LinearLayoutManager(this))
        dmtBankListPaysprintAdapter = DmtBankListPaysprintAdapter(
            rvBankList.context, bankListPaysprintModelArrayList, this
        )
        dialogView.findViewById<RecyclerView>(R.id.rvBankList).adapter =
            dmtBankListPaysprintAdapter
        bottomSheetDialogUsers = BottomSheetDialog(this)
        bottomSheetDialogUsers!!.setContentView(dialogView)
        val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(dialogView.getParent() as View)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        bottomSheetDialogUsers!!.show()
    }

    /**
     * Copies the bank name to the form and keeps bank_code. A null pick only closes the sheet, and
     * the safe call skips the close when no sheet was opened.
     */
    override fun onClickAtOKButton(bankListModel: BankListModel?) {
        if (bankListModel != null) {
            findViewById<TextView>(R.id.etBeneficiaryBank).setText(bankListModel.bank_name)
            bank_code = bankListModel.bank_code
        }
        bottomSheetDialogUsers?.dismiss()
    }

    /**
     * Dispatches on the request tag. A null flag matches no branch. Each branch parses result with
     * org.json, so a body that is not JSON, or one missing a key read with getString or
     * getJSONObject, throws JSONException here. A branch's success path runs when its "status"
     * text contains "true" as a case-sensitive substring, so "true" passes and "TRUE" or "false"
     * do not.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(RECIPIENT_LIST)) {
            // The old list is cleared before the status check, so a failed reply leaves the
            // generic sheet empty.
            bankListModelArrayList.clear()
            Log.e("RECIPIENT_LIST", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonArray: JSONArray = jsonObject.getJSONArray("message")

                for (i in 0 until jsonArray.length()) {
                    val notifyObjJson = jsonArray.getJSONObject(i)
                    // srno is read only for logging, but getString still throws if any item lacks
                    // it.
                    val bene_id = notifyObjJson.getString("srno")
                    Log.e("srno ", bene_id)
                    val bankListModel: SendMoneyBankListModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        SendMoneyBankListModel::class.java
                    )
                    bankListModelArrayList.add(bankListModel)
                }
                // Unlike the other list replies, this one opens the generic sheet as soon as the
                // list is filled.
                ShowBottomSheetBankList()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
        if (flag.equals(GET_BANK_VERIFICATION_CHARGE)) {
            Log.e("GET_BANK_VERIFY_CHARGE", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // The charge is kept as the raw string from "result" and placed unchanged in the
                // dialog text.
                bankVerifycharge = jsonObject.getString("result")
                showBankVerifyChargeDialog(
                    bankVerifycharge,
                    findViewById<EditText>(R.id.etBenifIFSCNo).text.toString(),
                    findViewById<EditText>(R.id.etBenifAccnNo).text.toString(),
                    findViewById<TextView>(R.id.etBeneficiaryBank).text.toString()
                )
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // On failure the server's "message" is shown, so failed replies must carry that
                // key.
                val response = jsonObject.getString("message")
                Toast.makeText(this, "$response", Toast.LENGTH_SHORT).show()
            }
        }
        if (flag.equals(ADD_BENEFICIARY_PYTM)) {
            Log.e("ADD_BENEFICIARY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            // "message" is read before the status check, so a reply without it throws even on
            // success.
            val message = jsonObject.getString("message")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast("Beneficiary Added Successfully")
                // Uses the overridden back behaviour: this screen finishes and
                // DmtBeneficiaryActivity is started.
                onBackPressed()
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(message)
            }
        }
        if (flag.equals(AEPS_BANKS)) {
            bankListModelArrayList.clear()
            Log.e("AEPS_BANKS", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonArray: JSONArray = jsonObject.getJSONArray("result")

                for (i in 0 until jsonArray.length()) {
                    val notifyObjJson = jsonArray.getJSONObject(i)
                    // Each AEPS bank item must have "bankName", which filter later matches
                    // against; the whole object is then mapped by Gson.
                    val bank_name = notifyObjJson.getString("bankName")
                    Log.e("bank_name ", bank_name)
                    val bankListModel: SendMoneyBankListModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        SendMoneyBankListModel::class.java
                    )
                    bankListModelArrayList.add(bankListModel)
                }

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
        if (flag.equals(DMT_BANK_LIST_PAYSPRINT)) {
            // Cleared before the status check, so a failed reply leaves the paysprint sheet empty.
            bankListPaysprintModelArrayList.clear()
            Log.e("DMT_BANK_LIST_PAYSPRINT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val jsonArray: JSONArray = jsonObject.getJSONArray("result")

                for (i in 0 until jsonArray.length()) {
                    val notifyObjJson = jsonArray.getJSONObject(i)

                    val bankListModel: DmtBankListPaysprintModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        DmtBankListPaysprintModel::class.java
                    )
                    bankListPaysprintModelArrayList.add(bankListModel)
                }

            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
        // A successful verification writes result.api_msg into the beneficiary name field,
        // replacing whatever the user typed.
        if (flag.equals(VERIFY_ACCOUNT)) {
            Log.e("VERIFY_ACCOUNT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                findViewById<EditText>(R.id.etBeneficiaryName).setText(
                    jsonObject.getJSONObject(
                        "result"
                    ).getString("api_msg")
                )
            } else {
                val message = jsonObject.getString("message")
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                toast(message)
            }
        }
        if (flag.equals(BANK_ACCOUNT_VALIDATE)) {
            Log.e("BANK_ACCOUNT_VALIDATE", result)
            val jsonObject = JSONObject(result)
            // The value is discarded, but the read makes "message" a required key in every reply
            // under this tag.
            jsonObject.getString("message")
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val res = jsonObject.getJSONObject("result")
                // The validated holder name from result.bene_name replaces the typed name. A
                // failed reply only hides the progress bar and shows nothing.
                findViewById<EditText>(R.id.etBeneficiaryName).setText(res.getString("bene_name"))
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
        if (flag.equals(GET_ACCOUNT_VERIFY_CHARGE)) {
            Log.e("GET_VERIFY_CHARGE", result)
            val jsonObject = JSONObject(result)
            jsonObject.getString("message")
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val res = jsonObject.getJSONObject("result")
                // The charge comes from the "bank" key of the result object.
                charge = res.getString("bank")
                showVerifyAccountChargeDialog(
                    charge,
                    findViewById<EditText>(R.id.etBenifIFSCNo).text.toString(),
                    findViewById<EditText>(R.id.etConfirmAccount).text.toString(),
                    findViewById<TextView>(R.id.etBeneficiaryBank).text.toString()
                )
            } else {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Keeps banks whose bankName contains the text, ignoring case, and hands the subset to the
     * adapter. For example, "sbi" keeps "SBI" and "Sbi Bank". An empty string is contained in
     * every name, so it keeps all entries.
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
     * Same matching as filter, but on bank_name from the paysprint models.
     */
    fun filterPaysprintBank(text: String) {
        val temp: ArrayList<DmtBankListPaysprintModel> = ArrayList()
        for (d in bankListPaysprintModelArrayList) {
            if (d.bank_name.contains(text, ignoreCase = true)) {
                temp.add(d)
            }
        }
        dmtBankListPaysprintAdapter.updateList(temp)
    }

    /**
     * Tags the request ADD_BENEFICIARY_PYTM, so its reply is handled by the branch that shows a
     * success toast and leaves the screen.
     */
    private fun addBeneficiaryPaysprint(
        senderMobileNumber: String,
        beneName: String,
        bankId: String,
        accountNumber: String,
        ifscCode: String,
        address: String,
        pincode: String,
        dob: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, ADD_BENEFICIARY_PYTM, this)
            mAPIcall.addDmtBeneficaryPaysprint(senderMobileNumber,beneName,bankId,accountNumber,ifscCode,address,pincode,dob)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows holder name, account and IFSC. OK copies the name into the beneficiary field.
     */
    private fun showVerifyDialog(
        name: String,
        accnumber: String,
        ifscnumber: String
    ) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Account Verification")
        builder1.setMessage("Account Holder Name :- $name\n\nAccount Number :- $accnumber\n\nIFSC Number :- $ifscnumber")
        builder1.setPositiveButton(
            "OK"
        ) { di, id1 ->
            findViewById<EditText>(R.id.etBeneficiaryName).setText(name)
            di.dismiss()

        }
        val alert11 = builder1.create()
        builder1.setCancelable(true)
        alert11.show()
    }

    /**
     * The VERIFY_ACCOUNT reply fills the beneficiary name from result.api_msg, or shows the server
     * message on failure.
     */
    private fun verifyBankAccount(
        ifsc_code: String,
        account_number: String,
        bank_name: String,
        mobile: String,
        cus_id: String,
        charge: String
    ) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, VERIFY_ACCOUNT, this)
            mAPIcall.verifBenefAccount(
                ifsc_code,
                account_number,
                bank_name,
                mobile,
                cus_id,
                charge
            )
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Not cancelable, so back presses and outside taps are ignored until OK or Cancel is chosen.
     * OK sends bankVerifycharge, which the reply handler set to the same value passed here as
     * charge.
     */
    private fun showBankVerifyChargeDialog(
        charge: String,
        ifsc_code: String,
        account_number: String,
        bank_name: String
    ) {
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle("Confirm")
        builder1.setMessage("₹$charge will be charged to verify Bank Account")
        builder1.setCancelable(false)
        builder1.setPositiveButton(
            "OK"
        ) { di, i ->
            verifyBankAccount(
                ifsc_code,
                account_number,
                bank_name,
                userModel.cus_mobile,
                userModel.cus_id,
                bankVerifycharge
            )
            di.cancel()
        }

        builder1.setNegativeButton(
            "Cancel"
        ) { di, i -> di.cancel() }

        val alert11 = builder1.create()
        alert11.show()

    }

    /**
     * The base call finishes this activity, and the new intent opens the beneficiary list. A
     * successful add also goes through here, so both paths end on that screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, DmtBeneficiaryActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Only the bank name is copied, and no id is stored. The non-null assertion relies on this
     * callback coming from the sheet that set bottomSheetDialogUsers.
     */
    override fun onClickAtOKButton(mobileRechargeModal: SendMoneyBankListModel?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.etBeneficiaryBank).setText(mobileRechargeModal.bankName)
        }
        bottomSheetDialogUsers!!.dismiss()
    }

    /**
     * Besides the name, stores bank_id in paysprint_bank_id, which the add request needs.
     */
    override fun onClickAtOKButton(mobileRechargeModal: DmtBankListPaysprintModel?) {
        if (mobileRechargeModal != null) {
            findViewById<TextView>(R.id.etBeneficiaryBank).setText(mobileRechargeModal.bank_name)
            paysprint_bank_id = mobileRechargeModal.bank_id
        }
        bottomSheetDialogUsers!!.dismiss()
    }

    /**
     * Opens on today's date. The picker's month is zero-based, so one is added. For example, 5
     * March 1990 arrives as mMonth = 2 and is written "5/3/1990", with no zero padding.
     */
    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // date picker dialog
        val dpd =
            DatePickerDialog(
                this,
                { view, mYear, mMonth, mDay ->
                    val mmMonth = mMonth + 1
                    val date = "$mDay" + "/" + "$mmMonth" + "/" + "$mYear"
                    findViewById<TextView>(R.id.tvDOB).setText(date)
                },
                year,
                month,
                day
            )
        dpd.show()
    }

    /**
     * Only request code 123 triggers a repeat of the USB debugging check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Repeats the USB debugging, root and proxy checks each time the screen returns to the
     * foreground, not only at creation.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = getPackageManager()
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
    }

}
