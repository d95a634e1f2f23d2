/*
 * Handles the bank step of a pension application and forwards it. The bank list is fetched on
 * create. Picking a bank resets the branch and fetches that bank's branches. Both replies arrive
 * in one listener, told apart by flag, and fill the two dropdowns. The Next button checks the
 * fields in a fixed order. When every check passes, it copies the incoming extras, adds the bank
 * fields and starts nextScreen, which a subclass can override to change only the destination.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.applyOldPension

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.BankBranchDPModel
import com.pelranix.esaypayall.model.BankDPModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_bank_details_old_pension.*
import org.json.JSONObject

/**
 * Bank step of the pension form, as BankDetailsDivyangPensionActivity without the disability
 * part: it takes bank, branch, account, IFSC and income details and passes them, with every
 * extra received from the personal-info screen, on to [nextScreen]. WidowPensionBankInfoActivity
 * is the same screen with another next step.
 */
open class BankDetailsOldPensionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Open so a subclass can send the same form to another screen. It is read only when Next
     * succeeds, so the subclass's value is the one used.
     */
    open val nextScreen: Class<*> = UploadDocumentOldPensionActivity::class.java
    /**
     * Backs the bank dropdown; filled only from a successful GET_BANK_LIST_DP reply.
     */
    private val bankList = ArrayList<BankDPModel>()
    private val branchList = ArrayList<BankBranchDPModel>()
    /**
     * Empty means no bank has been picked from the dropdown. Only an item click sets it, so typed
     * text alone never passes the check in the Next handler.
     */
    var selectBank: String = ""
    var selectBranch: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_details_old_pension)

        ivBackBtn.setOnClickListener { onBackPressed() }

        getBanksList()

        // Choosing a bank clears the branch text, id and list, and installs an empty adapter
        // before asking for branches. This stops a branch of the previously chosen bank from being
        // picked while the new list loads.
        etPensionBankName.setOnItemClickListener { parent, _, position, _ ->
            val bank = parent.getItemAtPosition(position) as BankDPModel
            selectBank = bank.bank_id
            selectBranch = ""
            etPensionBankBranch.setText("")
            branchList.clear()
            etPensionBankBranch.setAdapter(ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, branchList))
            getBankBranch(bank.bank_id)
        }
        etPensionBankBranch.setOnItemClickListener { parent, _, position, _ ->
            selectBranch = (parent.getItemAtPosition(position) as BankBranchDPModel).branch_id
        }

        // Only the first failing check is reported, in this order: bank, branch, account,
        // confirmation, IFSC, income application, income certificate.
        btnPensionBankNext.setOnClickListener {
            if (selectBank.isEmpty()) {
                toast("Please select a bank")
            } else if (selectBranch.isEmpty()) {
                toast("Please select a branch")
            } else if (etPensionAccountNumber.text.toString().isEmpty()) {
                etPensionAccountNumber.requestFocus()
                etPensionAccountNumber.error = "Please enter a account number"
            } else if (etPensionConfirmAccount.text.toString() != etPensionAccountNumber.text.toString()) {
                etPensionConfirmAccount.requestFocus()
                etPensionConfirmAccount.error = "The entered account numbers do not match."
            } else if (etPensionIfsc.text.toString().isEmpty()) {
                etPensionIfsc.requestFocus()
                etPensionIfsc.error = "Please enter IFSC code"
            } else if (etPensionIncomeApplication.text.toString().isEmpty()) {
                etPensionIncomeApplication.requestFocus()
                etPensionIncomeApplication.error = "Please Enter Income Application Number"
            } else if (etPensionIncomeCertificate.text.toString().isEmpty()) {
                etPensionIncomeCertificate.requestFocus()
                etPensionIncomeCertificate.error = "Please Enter Income Certificate Number"
            } else {
                // Starts from a copy of the extras from the earlier step, or from an empty bundle,
                // so everything collected before travels on. A key that already exists under one
                // of the names below is overwritten.
                val bundle = Bundle(intent.extras ?: Bundle())
                bundle.putString("bank_id", selectBank)
                bundle.putString("branch_id", selectBranch)
                bundle.putString("account_number", etPensionAccountNumber.text.toString())
                bundle.putString("ifsc", etPensionIfsc.text.toString())
                bundle.putString("income_application_no", etPensionIncomeApplication.text.toString())
                bundle.putString("income_cert_no", etPensionIncomeCertificate.text.toString())
                val intent = Intent(this, nextScreen)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }

    private fun getBanksList() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, "GET_BANK_LIST_DP", this).getBanksList_Dp()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Called on every bank pick, so several branch requests can be in flight; each reply replaces
     * the branch list.
     */
    private fun getBankBranch(bank_id: String) {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, "GET_BANK_BRANCH_DP", this).getBankBranchDP(bank_id)
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * A status without "true" is dropped silently, leaving both lists as they were. Otherwise the
     * "result" array is parsed for whichever request the flag names.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        Log.e(flag, result)
        val jsonObject = JSONObject(result)
        val status = jsonObject.getString("status")
        if (!status.contains("true")) return
        val cast = jsonObject.getJSONArray("result")
        if (flag == "GET_BANK_LIST_DP") {
            // Cleared first so a repeated reply replaces the list instead of appending to it.
            bankList.clear()
            for (i in 0 until cast.length()) {
                bankList.add(Gson().fromJson(cast.getJSONObject(i).toString(), BankDPModel::class.java))
            }
            etPensionBankName.setAdapter(ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, bankList))
            etPensionBankName.threshold = 0
        }
        if (flag == "GET_BANK_BRANCH_DP") {
            branchList.clear()
            for (i in 0 until cast.length()) {
                branchList.add(Gson().fromJson(cast.getJSONObject(i).toString(), BankBranchDPModel::class.java))
            }
            etPensionBankBranch.setAdapter(ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, branchList))
            etPensionBankBranch.threshold = 0
        }
    }
}
