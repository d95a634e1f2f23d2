/*
 * Lets the user choose a payout bank from a server list and register a bank account against it.
 * Tapping the bank name field calls getPayoutBankList, and the reply comes back through
 * onAPICallCompleteListner, which fills bankListModelArrayList and opens a searchable bottom
 * sheet. Picking a row calls onClickAtOKButton, which stores bank_id. The submit button checks
 * four fields before addPayoutAccount sends them. Its reply may open PayoutAddDocumentsActivity
 * with a bene_id. UsbDebuggingChecker, RootDetector and ProxyChecker are run in both onCreate and
 * onResume.
 */
package com.pelranix.esaypayall.payout

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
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
import kotlinx.android.synthetic.main.activity_payout_add_account.*
import org.json.JSONArray
import org.json.JSONObject

class PayoutAddAccountActivity : AppCompatActivity(),
    PayoutBankAdapter.ListAdapterListener,
    AppApiCalls.OnAPICallCompleteListener {

    /**
     * Created only in ShowBottomSheetBankList, so filter must not run before the sheet has been
     * shown once.
     */
    lateinit var bankListAdapter: PayoutBankAdapter
    /**
     * Request tag passed to AppApiCalls and matched again in onAPICallCompleteListner to tell
     * which call a reply belongs to.
     */
    private val ADD_PAYOUT_ACCOUNT = "ADD_PAYOUT_ACCOUNT"
    private val GET_PAYOUT_BANK_LIST = "GET_PAYOUT_BANK_LIST"
    /**
     * Kept as a field so onClickAtOKButton can dismiss the sheet that ShowBottomSheetBankList
     * opened.
     */
    private var bottomSheetDialogUsers: BottomSheetDialog? = null
    /**
     * Full bank list from the last successful reply; filter reads from it and never changes it, so
     * clearing the search shows every bank again.
     */
    var bankListModelArrayList: ArrayList<PayoutBankModel> = ArrayList()
    /**
     * Set only when a bank is picked in the sheet; the submit handler reads it, so a bank must be
     * chosen before submitting.
     */
    lateinit var bank_id: String
    lateinit var userModel : UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_add_account)


        // Runs the same three checks that onResume repeats each time the screen comes back to the
        // front.
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)


        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        val gson = Gson()
        // The customer is read back from the JSON stored under "userModel"; its cus_mobile and
        // cus_id are used later in the submit request.
        val json: String = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        // The bank is picked from the server list rather than typed, so each tap fetches the list
        // again.
        etBankName.setOnClickListener {
            getPayoutBankList()
        }

        btnSubmit.setOnClickListener{

            // The fields are checked in screen order and the first empty one stops the submit, so
            // only one error shows at a time.
            val bank_name = etBankName.text.toString()
            if (bank_name.isEmpty()) {
                toast("Please Select Bank")
                return@setOnClickListener
            }

            val bankAccount = etBankAccountNumber.text.toString()
            if (bankAccount.isEmpty()) {
                etBankAccountNumber.requestFocus()
                etBankAccountNumber.setError("Invalid Account Number")
                return@setOnClickListener
            }

            val bankIFSC = etBankIfscCode.text.toString()
            if (bankIFSC.isEmpty()) {
                etBankIfscCode.requestFocus()
                etBankIfscCode.setError("Invalid IFSC code")
                return@setOnClickListener
            }
            val bankUserName = etAccountHolderName.text.toString()
            if (bankUserName.isEmpty()) {
                etAccountHolderName.requestFocus()
                etAccountHolderName.setError("Invalid Name")
                return@setOnClickListener
            }

            // Merchant code is the prefix FP joined to the mobile number; for example cus_mobile
            // 9876543210 gives FP9876543210.
            addPayoutAccount(
                "FP"+userModel.cus_mobile,
                userModel.cus_id,
                bank_id,
                etBankAccountNumber.text.toString(),
                etBankIfscCode.text.toString(),
                etAccountHolderName.text.toString()
            )
        }

    }

    fun addPayoutAccount(
        merchantCode: String,
        cus_id: String,
        bankId: String,
        bankAccountNumber: String,
        ifscCode: String,
        bankUserName: String
    ) {

        // Shown before the network check; the offline branch and the reply handler hide it again.
        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall =
                AppApiCalls(this, ADD_PAYOUT_ACCOUNT, this)
            mAPIcall.addPayoutAccount(
                merchantCode,
                cus_id,
                bankId,
                bankAccountNumber,
                ifscCode,
                bankUserName
            )

        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * The reply arrives asynchronously in onAPICallCompleteListner under the GET_PAYOUT_BANK_LIST
     * tag.
     */
    fun getPayoutBankList() {

        progress_bar.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {

            val mAPIcall =
                AppApiCalls(this, GET_PAYOUT_BANK_LIST, this)
            mAPIcall.getPayoutBankList()

        } else {
            progress_bar.visibility = View.INVISIBLE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Both requests share this callback. The flag picks the branch, and each branch reads status,
     * which is treated as success when it contains the text true.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(GET_PAYOUT_BANK_LIST)) {
            // Cleared before parsing so tapping the bank field again replaces the list instead of
            // adding the same banks twice.
            bankListModelArrayList.clear()

            Log.e("RECIPIENT_LIST", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                //success
                progress_bar.visibility = View.INVISIBLE

                // Each element of result is turned back into a string and parsed by Gson into a
                // PayoutBankModel, in server order.
                val rechargeArray: JSONArray =
                    jsonObject.getJSONArray("result")
                for (i in 0 until rechargeArray.length()) {

                    val notifyObjJson: JSONObject = rechargeArray.getJSONObject(i)
                    val gson = Gson()

                    val mobileRechargeModal: PayoutBankModel = gson.fromJson(
                        notifyObjJson.toString(),
                        PayoutBankModel::class.java
                    )
                    bankListModelArrayList.add(mobileRechargeModal)
                }
                // The sheet opens only after the whole array has been parsed, so the adapter gets
                // the complete list.
                ShowBottomSheetBankList()
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }

        // Outer status shows the request was processed; the nested result object carries its own
        // status and message for the account itself.
        if (flag.equals(ADD_PAYOUT_ACCOUNT)) {
            Log.e("RECIPIENT_LIST", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            jsonObject.getString("message")
            Log.e("status", status)
            if (status.contains("true")) {
                //success
                progress_bar.visibility = View.INVISIBLE

                // Compared ignoring case, so SUCCESS and success both count as success.
                if (jsonObject.getJSONObject("result").getString("status").equals("SUCCESS",true)) {

                    toast(jsonObject.getJSONObject("result").getString("message"))
                    // The document screen opens only when the success message contains upload
                    // Supportive in any case; other successes show only the toast.
                    if (jsonObject.getJSONObject("result").getString("message")
                            .contains("upload Supportive",true)
                    ) {

                        // bene_id from the nested result is the only extra passed to
                        // PayoutAddDocumentsActivity.
                        var bundle = Bundle()
                        bundle.putString(
                            "bene_id",
                            jsonObject.getJSONObject("result").getString("bene_id")
                        )
                        val intent =
                            Intent(this, PayoutAddDocumentsActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                } else {
                    toast(jsonObject.getJSONObject("result").getString("message"))
                }
            } else {
                progress_bar.visibility = View.INVISIBLE
            }
        }
    }


    /**
     * A new dialog and adapter are built on every call, each backed by the current
     * bankListModelArrayList.
     */
    private fun ShowBottomSheetBankList() {
        val view = layoutInflater.inflate(R.layout.layout_list_bottomsheet_banklist, null)

        // Each edit runs filter on the whole text typed so far.
        view.findViewById<EditText>(R.id.etSearchMobName).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(editable: Editable?) {
                filter(editable.toString())
            }
        })


        val rvBankList = view.findViewById<RecyclerView>(R.id.rvBankList)
        rvBankList.layoutManager = LinearLayoutManager(this)

        bankListAdapter = PayoutBankAdapter(
            rvBankList.context,
            bankListModelArrayList,
            this
        )

        view.findViewById<RecyclerView>(R.id.rvBankList).adapter = bankListAdapter

        // on below line we are creating a new bottom sheet dialog.
        bottomSheetDialogUsers = BottomSheetDialog(this)

        // on below line we are setting
        // content view to our view.
        bottomSheetDialogUsers!!.setContentView(view)

        // view.parent exists only after setContentView, so this must follow it. Expanding shows
        // the full list and search box at once instead of a partly opened sheet.
        var bottomSheetBehavior = BottomSheetBehavior.from(view.parent as View)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // on below line we are calling
        // a show method to display a dialog.
        bottomSheetDialogUsers!!.show()
    }

    /**
     * A null pick leaves the chosen bank and bank_id as they were, but the sheet is still closed.
     */
    override fun onClickAtOKButton(mobileRechargeModal: PayoutBankModel?) {
        if (mobileRechargeModal != null) {
            etBankName.text = mobileRechargeModal.bank_name
            bank_id = mobileRechargeModal.bank_id
        }
        bottomSheetDialogUsers?.dismiss()
    }

    /**
     * Matches bank_name ignoring case, so sta keeps a bank named State Bank. An empty text matches
     * every bank and restores the full list.
     */
    fun filter(text: String) {
        //new array list that will hold the filtered data
        var temp: ArrayList<PayoutBankModel> = ArrayList<PayoutBankModel>()

        //looping through existing elements
        for (d in bankListModelArrayList) {
            //if the existing elements contains the search input
            if (d.bank_name.contains(text, true)) {
                //adding the element to filtered list
                temp.add(d)
            }
        }
        //calling a method of the adapter class and passing the filtered list
        bankListAdapter.updateList(temp)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Check if the request code is the one you provided in startActivityForResult
        if (requestCode == 123) {
            // Check USB debugging status again
            val usbDebuggingChecker = UsbDebuggingChecker()
            // The USB debugging check is repeated only for results returned with request code 123.
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }
    /**
     * Repeating the checks here covers a return from another app or from settings, not just the
     * first launch.
     */
    override fun onResume() {
        super.onResume()

       UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)


        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

    }


}
