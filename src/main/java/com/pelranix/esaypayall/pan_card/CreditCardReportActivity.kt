/*
 * Shows the signed-in customer's credit card report as a list that can be refreshed by swiping.
 * onCreate reads the saved user JSON into userModel, then creditCardReport starts an AppApiCalls
 * request tagged CREDIT_CARD_REPORT for that user's cus_id, and the reply comes back through
 * onAPICallCompleteListner. That callback parses the result array into
 * creditCardReportModelArrayList and puts a new CreditCardReportAdapter on the RecyclerView. The
 * adapter holds the same list object as the activity, so clearing it here also empties the
 * adapter's rows. The UsbDebuggingChecker, RootDetector and ProxyChecker calls run in onCreate and
 * again in each onResume.
 */
package com.pelranix.esaypayall.pan_card

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import org.json.JSONException
import org.json.JSONObject

class CreditCardReportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Only assigned after the first successful reply, so onRefresh checks isInitialized before
     * using it.
     */
    lateinit var creditCardReportAdapter: CreditCardReportAdapter
    /**
     * Must be read in onCreate before any call to creditCardReport, because every request uses its
     * cus_id.
     */
    lateinit var userModel: UserModel
    /**
     * Used as the flag handed to AppApiCalls and matched in onAPICallCompleteListner, and also as
     * the log tag.
     */
    private val CREDIT_CARD_REPORT = "CREDIT_CARD_REPORT"
    /**
     * Passed by reference to the adapter, so changes here show in the list after
     * notifyDataSetChanged.
     */
    var creditCardReportModelArrayList: ArrayList<CreditCardReportModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card_report)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
        val gson: Gson = Gson()
        val json: String = AppPrefs.getStringPref("userModel", this@CreditCardReportActivity)
        // Gson maps the stored JSON onto UserModel; userModel is later read only for cus_id.
        userModel = gson.fromJson(json, UserModel::class.java)
        val custToolbar: androidx.appcompat.widget.Toolbar = findViewById(R.id.custToolbar)
        custToolbar.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener { onBackPressed() }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).setOnRefreshListener(this)
        // The Runnable runs after the view is attached. Because creditCardReport only starts the
        // call, the spinner is switched off again before the reply arrives.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).post(Runnable {
            if (findViewById<View?>(R.id.mSwipeRefresh) != null) findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing =
                true

            creditCardReportModelArrayList.clear()
            creditCardReport(userModel.cus_id)
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
        })
        creditCardReport(userModel.cus_id)

    }

    /**
     * This only starts the call. The progress bar is hidden in onAPICallCompleteListner for a
     * CREDIT_CARD_REPORT reply, or right away when there is no network.
     */
    private fun creditCardReport(cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this@CreditCardReportActivity).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(
                this@CreditCardReportActivity,
                CREDIT_CARD_REPORT, this@CreditCardReportActivity
            )
            mAPIcall.creditCardReport(cus_id)

        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            this@CreditCardReportActivity.toast(getString(R.string.error_internet))
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The match is case sensitive, and a null flag never matches, so replies tagged for other
        // requests are ignored.
        if (flag.equals(CREDIT_CARD_REPORT, ignoreCase = false)) {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e(CREDIT_CARD_REPORT, result)
            // Declared @Throws: a reply that is not a JSON object, or one with no "status" key,
            // raises JSONException here.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Any status string containing "true" counts as success. For example, "true" passes
            // and "false" goes to the message branch.
            if (status.contains("true")) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.INVISIBLE
                val data = jsonObject.getJSONArray("result")
                val jArray = data
                // onCreate asks twice (directly and from the posted refresh), so each reply replaces the rows.
                creditCardReportModelArrayList.clear()
                for (i in 0 until jArray.length()) {
                    val jsonobject = jArray.getJSONObject(i)
                    val gson = Gson()
                    val aepsmodel: CreditCardReportModel = gson.fromJson(
                        jsonobject.toString(),
                        CreditCardReportModel::class.java
                    )
                    creditCardReportModelArrayList.add(aepsmodel)
                }


                // Each successful reply builds a new layout manager and a new adapter instead of
                // updating the existing ones.
                val rvAepsReport: RecyclerView = findViewById(R.id.rvCreditCardReport)
                rvAepsReport.layoutManager = LinearLayoutManager(this)
                creditCardReportAdapter =
                    CreditCardReportAdapter(rvAepsReport.context, creditCardReportModelArrayList)
                findViewById<RecyclerView>(R.id.rvCreditCardReport).adapter =
                    creditCardReportAdapter
                findViewById<RecyclerView>(R.id.rvCreditCardReport).adapter!!.notifyDataSetChanged()
            } else {
                // Failure replies must carry a "message" key, or getString throws.
                this@CreditCardReportActivity.toast(jsonObject.getString("message"))
            }

        }

    }

    /**
     * Clearing and notifying empties the screen until the new reply refills the shared list.
     */
    override fun onRefresh() {
        creditCardReportModelArrayList.clear()
        if (::creditCardReportAdapter.isInitialized) creditCardReportAdapter.notifyDataSetChanged()
        creditCardReport(userModel.cus_id)
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * On first start this runs right after onCreate, so the checks run twice.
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
