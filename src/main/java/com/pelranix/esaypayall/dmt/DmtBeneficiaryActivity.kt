/*
 * Keeps the full beneficiary list in recipientList and shows only what filter picks from it.
 * getBeneficiaryPaysprint requests the list, onAPICallCompleteListner refills recipientList, and
 * filter then hands the matches for the current search text to the adapter. Device checks for USB
 * debugging, root and a proxy run in onCreate and again on every onResume.
 */
package com.pelranix.esaypayall.dmt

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

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.dmt.dmt_paysprint.RecipientsPaysprintAdapter
import com.pelranix.esaypayall.dmt.dmt_paysprint.RecipientsPaysprintModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONObject

/**
 * The logged-in DMT sender's beneficiaries. Each row can send money or be deleted (the adapter
 * does both); a delete reloads the list through getBeneficiaryPaysprint.
 */
class DmtBeneficiaryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Routing key for the callback and the log tag for its reply.
     */
    private val GET_BENEFICIARY_PAYSPRINT = "GET_BENEFICIARY_PAYSPRINT"
    /**
     * Always the full set from the last reply; the adapter receives filtered copies built from it.
     */
    var recipientList: ArrayList<RecipientsPaysprintModel> = ArrayList()
    lateinit var recipientsPaysprintAdapter: RecipientsPaysprintAdapter
    /**
     * The sender mobile whose beneficiaries are fetched and shown in the header.
     */
    var dmtLoginMobile = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dmt_beneficiary)

        // These run before the layout is used, and onResume repeats them whenever the user
        // returns.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        RootDetector(packageManager).showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

        findViewById<Toolbar>(R.id.custToolbar).findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // AddBeneficiaryActivity comes back here without extras, so the saved sender is the
        // fallback.
        dmtLoginMobile = intent.extras?.getString("dmtLoginMobile")
            ?: AppPrefs.getStringPref("dmtLoginMobile", this).toString()
        findViewById<TextView>(R.id.tvSenderMobile).text = "Sender : $dmtLoginMobile"

        val rvBeneficiary = findViewById<RecyclerView>(R.id.rvBeneficiary)
        rvBeneficiary.layoutManager = LinearLayoutManager(this)
        // The adapter starts with recipientList itself; after the first filter it holds a separate
        // filtered list.
        recipientsPaysprintAdapter = RecipientsPaysprintAdapter(this, recipientList)
        rvBeneficiary.adapter = recipientsPaysprintAdapter

        findViewById<EditText>(R.id.etSearchBeneficiary).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                filter(s.toString())
            }
        })

        // AddBeneficiaryActivity reopens this screen when it closes, so this one is finished.
        findViewById<Button>(R.id.btnAddBeneficiary).setOnClickListener {
            startActivity(Intent(this, AddBeneficiaryActivity::class.java))
            finish()
        }

        // Loads on open; the results arrive in onAPICallCompleteListner.
        getBeneficiaryPaysprint(dmtLoginMobile)
    }

    fun getBeneficiaryPaysprint(mobile: String) {
        // The spinner is shown before the network check, so the else branch must hide it again.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, GET_BENEFICIARY_PAYSPRINT, this)
            mAPIcall.getBeneficiaryPaysprint(mobile)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Builds a new list from recipientList: the name matches ignoring case, and the account number
     * matches as a plain substring. An empty text matches every row, so clearing the search shows
     * all beneficiaries.
     */
    fun filter(text: String) {
        val temp: ArrayList<RecipientsPaysprintModel> = ArrayList()
        for (d in recipientList) {
            if (d.name.contains(text, ignoreCase = true) || d.accno.contains(text)) {
                temp.add(d)
            }
        }
        recipientsPaysprintAdapter.filterList(temp)
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GET_BENEFICIARY_PAYSPRINT) {
            Log.e(GET_BENEFICIARY_PAYSPRINT, result)
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            // Cleared first, so a failed reply leaves an empty list rather than the old one.
            recipientList.clear()
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            // This uses contains, so any status text holding "true" is taken as success.
            if (status.contains("true")) {
                val recipients = jsonObject.getJSONArray("result")
                for (i in 0 until recipients.length()) {
                    recipientList.add(
                        Gson().fromJson(recipients.getJSONObject(i).toString(), RecipientsPaysprintModel::class.java)
                    )
                }
            } else {
                toast(jsonObject.getString("message"))
            }
            // Reapplied so the refreshed list still respects what is typed in the search box.
            filter(findViewById<EditText>(R.id.etSearchBeneficiary).text.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result for request 123 arrives, the USB debugging check runs again.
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
