/*
 * Collects the bank, income-certificate and disability details for a disability pension
 * application and passes them on to UploadDpDocumentActivity, together with the applicant details
 * received from the previous screen. On creation it requests the bank list and the disability
 * types. Replies come back through onAPICallCompleteListner, which tells them apart by the flag
 * string given to AppApiCalls, fills the matching list and rebinds its dropdown. Picking a bank
 * stores its id, resets the branch state and requests that bank's branches, so branches can only
 * be picked after a bank. The Next button checks the fields in a fixed order, stops at the first
 * one that fails, and only then builds the Bundle.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.applydivyangpension

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.BankBranchDPModel
import com.pelranix.esaypayall.model.BankDPModel
import com.pelranix.esaypayall.model.DisablilityDPModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import java.util.Calendar
import org.json.JSONObject

/**
 * The activity is the listener for all three requests, so every reply arrives in
 * onAPICallCompleteListner.
 */
class BankDetailsDivyangPensionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * These lists back the dropdown adapters, and each entry is labelled with whatever its model's
     * toString returns. Bank and disability entries are appended on each successful reply, while
     * branch entries are replaced.
     */
    private val bankList = ArrayList<BankDPModel>()
    private val branchList = ArrayList<BankBranchDPModel>()
    private val disablityList = ArrayList<DisablilityDPModel>()
    /**
     * These ids are set only by picking an item from a dropdown, so typing text without picking
     * leaves them unchanged. An empty value is how the Next handler detects that nothing was
     * picked.
     */
    var selectBank: String = ""
    var selectBranch: String = ""
    var selectDisablityType: String = ""
    /**
     * Holds "yes" or "no" from the radio group and stays empty until a radio is checked. The Next
     * handler treats empty the same as "no", because only a case-insensitive "yes" makes the UUID
     * number required.
     */
    var isUUIdNo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_details_divyang_pension)
        // Each of these values is null if the extras or the key are missing. They are never
        // checked here, only copied unchanged into the next screen's Bundle.
        val intent = intent
        val bundle = intent.extras
        val cusId = bundle?.getString("cus_id")
        val district = bundle?.getString("district")
        val resident_type = bundle?.getString("resident_type")
        val town = bundle?.getString("town")
        val ward = bundle?.getString("ward")
        val village = bundle?.getString("village")
        val gram_panchayat = bundle?.getString("gram_panchayat")
        val block = bundle?.getString("block")
        val tehsil = bundle?.getString("tehsil")
        val applicant_name = bundle?.getString("applicant_name")
        val gender = bundle?.getString("gender")
        val date_of_birth = bundle?.getString("date_of_birth")
        val gurdian = bundle?.getString("gurdian")
        val category = bundle?.getString("category")
        val mobile_no = bundle?.getString("mobile_no")
        val whatsapp_number = bundle?.getString("whatsapp_number")
        val address = bundle?.getString("address")

        // Both requests start together, and their replies may arrive in either order because each
        // one is handled under its own flag.
        getBanksList()
        getDisablityType()

        findViewById<ImageView>(R.id.ivBackBtnApplyDP).setOnClickListener {
            onBackPressed()
        }

        // Shows the UUID number row only when the yes option is checked and records the answer for
        // the Next handler.
        findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                R.id.cb_UuidNoDP -> {
                    findViewById<LinearLayout>(R.id.llUuidNumber).visibility = View.GONE
                    isUUIdNo = "no"
                }
                R.id.cb_UuidYesDP -> {
                    findViewById<LinearLayout>(R.id.llUuidNumber).visibility = View.VISIBLE
                    isUUIdNo = "yes"
                }

            }
        }

        // The issue date is filled only through the picker, which writes an already formatted
        // string into this field.
        findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).setOnClickListener {
            FromdatePicker()
        }

        // Failed dropdown picks are reported with a toast, while failed text fields get focus and
        // an inline error. Only the first failing check is reported on each press.
        findViewById<Button>(R.id.btnNextDP).setOnClickListener {

            if (selectBank.isEmpty()) {
                this.toast("Please select a bank")
            } else if (selectBranch.isEmpty()) {
                this.toast("Please select a branch")
            } else if (findViewById<TextInputEditText>(R.id.etAccountNumberDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etAccountNumberDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etAccountNumberDP).error = "Please enter a account number"
            } else if (!(findViewById<TextInputEditText>(R.id.etconfirmAccountDP).text.toString().isNotEmpty() && findViewById<TextInputEditText>(R.id.etconfirmAccountDP).text.toString() == findViewById<TextInputEditText>(R.id.etAccountNumberDP).text.toString())) {
                findViewById<TextInputEditText>(R.id.etconfirmAccountDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etconfirmAccountDP).error = "The entered account numbers do not match."
            } else if (findViewById<TextInputEditText>(R.id.etIfscCodeDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etIfscCodeDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etIfscCodeDP).error = "Please enter IFSC code"
            } else if (findViewById<TextInputEditText>(R.id.etIncomeApplicationDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etIncomeApplicationDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etIncomeApplicationDP).error = "Please Enter Income Application Number"
            } else if (findViewById<TextInputEditText>(R.id.etIncomeCertificateDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etIncomeCertificateDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etIncomeCertificateDP).error = "Please Enter Income Certificate Number"
            } else if (selectDisablityType.isEmpty()) {
                this.toast("Please select a disablity type")
            } else if (findViewById<TextInputEditText>(R.id.etDisabilityPercentDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etDisabilityPercentDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etDisabilityPercentDP).error = "Please Enter Disability Percentage"
            } else if (findViewById<TextInputEditText>(R.id.etDisabilityCetificateNoDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etDisabilityCetificateNoDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etDisabilityCetificateNoDP).error = "Please Enter Disability Certificate Number"
            } else if (findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).text.toString().isEmpty()) {
                findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).requestFocus()
                findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).error = "Please Enter Disability Certificate Number"
            } else if (findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).text.toString().isEmpty()) {
                this.toast("Please Enter Disability Certificate Number")
            } else {
                // The UUID number is only required when the applicant said they have one
                if (isUUIdNo.equals("yes", true)) {
                    if (findViewById<TextInputEditText>(R.id.etUuidNoDP).text.toString().isEmpty()) {
                        findViewById<TextInputEditText>(R.id.etUuidNoDP).requestFocus()
                        findViewById<TextInputEditText>(R.id.etUuidNoDP).error = "Please Enter UUID Number"
                        // The labelled return leaves only the click lambda, so nothing is sent and
                        // the user stays on this screen.
                        return@setOnClickListener
                    }
                }
                // These keys are what the upload screen reads, so renaming one here means renaming
                // it there too.
                val bundle = Bundle()
                bundle.putString("bank_id", selectBank)
                bundle.putString("branch_id", selectBranch)
                bundle.putString("account_number", findViewById<TextInputEditText>(R.id.etAccountNumberDP).text.toString())
                bundle.putString("ifsc", findViewById<TextInputEditText>(R.id.etIfscCodeDP).text.toString())
                bundle.putString("income_application_no", findViewById<TextInputEditText>(R.id.etIncomeApplicationDP).text.toString())
                bundle.putString("income_certificate_no", findViewById<TextInputEditText>(R.id.etIncomeCertificateDP).text.toString())
                bundle.putString("disability_type", selectDisablityType)
                bundle.putString("disability_percentage", findViewById<TextInputEditText>(R.id.etDisabilityPercentDP).text.toString())
                bundle.putString("disability_certificate_no", findViewById<TextInputEditText>(R.id.etDisabilityCetificateNoDP).text.toString())
                bundle.putString("disability_cert_date", findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).text.toString())
                // The UUID field is read even when the answer is "no", so it carries whatever text
                // is still in the hidden row, possibly empty.
                bundle.putString("udid_no", findViewById<TextInputEditText>(R.id.etUuidNoDP).text.toString())
                bundle.putString("cus_id", cusId)
                bundle.putString("district", district)
                bundle.putString("resident_type", resident_type)
                bundle.putString("town", town)
                bundle.putString("ward", ward)
                bundle.putString("village", village)
                bundle.putString("gram_panchayat", gram_panchayat)
                bundle.putString("block", block)
                bundle.putString("tehsil", tehsil)
                bundle.putString("applicant_name", applicant_name)
                bundle.putString("gender", gender)
                bundle.putString("date_of_birth", date_of_birth)
                bundle.putString("gurdian", gurdian)
                bundle.putString("category", category)
                bundle.putString("mobile_no", mobile_no)
                bundle.putString("whatsapp_number", whatsapp_number)
                bundle.putString("address", address)
                // Passes all the collected values on to the document upload step.
                val intent = Intent(this, UploadDpDocumentActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

    }

    /**
     * Opens a date dialog preset to the current day, and on confirmation writes the chosen date
     * into the issue date field.
     */
    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->

            val mmMonth = mMonth + 1
            val date = "$mDay/$mmMonth/$mYear"
            // The dialog's day/month/year text is handed to convertDateFormat with "yyyy-MM-dd" as
            // the target pattern, and the result's string form is what gets validated and
            // forwarded.
            findViewById<TextInputEditText>(R.id.etcertificateIssueDateDP).setText(AppCommonMethods.convertDateFormat(
                "dd/MM/yyyy", "yyyy-MM-dd", date).toString())

        }, year, month, day)

        dpd.show()
    }

    /**
     * With no network only a toast is shown and no request is made, so the bank dropdown stays
     * unbound until the screen is opened again.
     */
    private fun getBanksList() {
        if (AppCommonMethods(this@BankDetailsDivyangPensionActivity).isNetworkAvailable()) {
            // The flag string passed here must match the one checked in onAPICallCompleteListner,
            // or the reply is ignored.
            val mAPIcall = AppApiCalls(this@BankDetailsDivyangPensionActivity, "GET_BANK_LIST_DP", this)
            mAPIcall.getBanksList_Dp(
            )
        } else {
            this@BankDetailsDivyangPensionActivity.toast(getString(R.string.error_internet))
        }
    }

    private fun getDisablityType() {
        if (AppCommonMethods(this@BankDetailsDivyangPensionActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@BankDetailsDivyangPensionActivity, "GET_DISABLITIES", this)
            mAPIcall.getDisablityType(
            )
        } else {
            this@BankDetailsDivyangPensionActivity.toast(getString(R.string.error_internet))
        }
    }

    /**
     * Requests the branches of the given bank. It is called from the bank dropdown's pick handler
     * with the picked bank's id.
     */
    private fun getBankBranchDP(bank_id: String) {
        if (AppCommonMethods(this@BankDetailsDivyangPensionActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this@BankDetailsDivyangPensionActivity, "GET_BANK_BRANCH_DP", this)
            mAPIcall.getBankBranchDP(
                bank_id
            )
        } else {
            this@BankDetailsDivyangPensionActivity.toast(getString(R.string.error_internet))
        }
    }

    /**
     * Sends each reply to the block for its flag. A reply whose status text does not contain
     * "true" leaves the lists unchanged. JSONObject and getString throw if the result is not JSON
     * or has no "status" key.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_BANK_LIST_DP")) {
            Log.e("GET_BANK_LIST_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    // Gson maps the fields of each result object onto a BankDPModel, and its
                    // bank_id later becomes selectBank.
                    val bankModel = Gson().fromJson(notifyObjJson.toString(), BankDPModel::class.java)
                    bankList.add(bankModel)
                    // The adapter is rebuilt after every added bank, so once the loop ends the
                    // last binding covers the whole list.
                    setBankList()
                }
            }
        }
        if (flag.equals("GET_BANK_BRANCH_DP")) {
            Log.e("GET_BANK_BRANCH_DP", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // Branches belong to the currently selected bank only
                branchList.clear()
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    // Each branch object becomes a BankBranchDPModel, whose branch_id is stored
                    // when the user picks it.
                    val branchModel = Gson().fromJson(notifyObjJson.toString(), BankBranchDPModel::class.java)
                    branchList.add(branchModel)
                    // Rebinding after each item leaves the branch dropdown showing every branch
                    // from this reply once the loop ends.
                    setBranchList()
                }
            }
        }
        // Works the same way as the bank list but fills disability types, whose disability_id
        // becomes selectDisablityType.
        if (flag.equals("GET_DISABLITIES")) {
            Log.e("GET_DISABLITIES", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val disablityModel = Gson().fromJson(notifyObjJson.toString(), DisablilityDPModel::class.java)
                    disablityList.add(disablityModel)
                    setDisablityType()
                }
            }
        }

    }

    /**
     * Binds the disability list to its dropdown with a fresh adapter each time it is called.
     * Picking an entry records its id and typing narrows the suggestions.
     */
    private fun setDisablityType() {
        val dropDownAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, disablityList)
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_DisabilityTypeDP).setAdapter(dropDownAdapter)
        // AutoCompleteTextView treats a threshold of zero or less as one, so suggestions appear
        // after the first typed character.
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_DisabilityTypeDP).setThreshold(0)
        // Only a pick from the list sets the id. Free text typed into the field is never used as
        // the disability type.
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_DisabilityTypeDP).setOnItemClickListener { parent, _, position, _ ->
            selectDisablityType = (parent.getItemAtPosition(position) as DisablilityDPModel).disability_id

        }
        // Passes each change of text to the adapter's filter, which narrows the suggestions to
        // entries whose labels match what was typed.
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_DisabilityTypeDP).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, i: Int, i1: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Also called with an emptied list when a new bank is picked, which leaves the branch dropdown
     * with nothing to suggest until the new reply arrives.
     */
    private fun setBranchList() {
        val dropDownAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, branchList)
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankBranchDP).setAdapter(dropDownAdapter)
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankBranchDP).setThreshold(0)
        // The stored branch id comes from the picked model, not from the text shown in the field.
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankBranchDP).setOnItemClickListener { parent, _, position, _ ->
            selectBranch = (parent.getItemAtPosition(position) as BankBranchDPModel).branch_id

        }
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankBranchDP).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, i: Int, i1: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Binds the bank list to its dropdown. Picking a bank starts the branch flow for that bank.
     */
    private fun setBankList() {
        val dropDownAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bankList)
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankNameDP).setAdapter(dropDownAdapter)
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankNameDP).setThreshold(0)
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankNameDP).setOnItemClickListener { parent, _, position, _ ->
            val bank = parent.getItemAtPosition(position) as BankDPModel
            selectBank = bank.bank_id
            // Clearing the old branch id here makes the Next check fail until a branch of the
            // newly picked bank is chosen.
            selectBranch = ""
            branchList.clear()
            setBranchList()
            // Clears any branch text left from the previous bank. The field's text watcher also
            // reruns the filter on the empty text.
            findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankBranchDP).setText("")
            // Each bank pick empties the branch list and starts a new branch request, so only
            // that bank's branches can be picked.
            getBankBranchDP(bank.bank_id)


        }
        // Filters the bank suggestions as the user types, the same way as the branch and
        // disability fields.
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_BankNameDP).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, i: Int, i1: Int) {
                dropDownAdapter.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
    }
}
