/*
 * Shows the logged-in customer's old-age pension applications for a date range, loaded from the
 * server into a RecyclerView. Both date labels start at today, and they are the only source of the
 * range: each request reads them and converts them from "dd MMM yyyy" to "yyyy-MM-dd". A request
 * can come from the first layout pass, from choosing a date that passes compareTwoDates, or from
 * swipe-to-refresh. Each of these clears dpHistoryModalList and calls OldPensionHistory, and
 * onAPICallCompleteListner fills the list and attaches a new adapter. userModel must be loaded in
 * onCreate first, because every request sends its cus_id.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.historyOldAge

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.SelectOldAgePensionActivity
import com.pelranix.esaypayall.activities_aeps.OldRegHistroryAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.OldPensionHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.json.JSONObject

class OldAgePensionHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, SwipeRefreshLayout.OnRefreshListener {
    lateinit var oldRegHistroryAdapter: OldRegHistroryAdapter
    /**
     * Holds only the most recently parsed item; each pass of the response loop overwrites it
     * before adding it to the list.
     */
    lateinit var rechargeHistoryModal: OldPensionHistoryModel
    /**
     * The response handler clears this list before appending a result, and every caller also
     * clears it before sending a new request.
     */
    var dpHistoryModalList = ArrayList<OldPensionHistoryModel>()
    /**
     * Set in onCreate from the JSON preference "userModel"; as a lateinit property, any read
     * before that assignment throws.
     */
    lateinit var userModel : UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The getColor(int, Theme) overload only exists from API 23, so on API 21 and 22 only the
        // bar-drawing flag is set and the status bar keeps its theme colour.
        if (Build.VERSION.SDK_INT >= 23) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar, theme)
        } else if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_old_age_pension_history)

        // Check for USB debugging
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Root ----------
        val packageManager = this.packageManager
        val mRootDetector = RootDetector(packageManager)
        mRootDetector.showMessageIsRootApp(this)

        // Proxy checker
        ProxyChecker(this).startChecking()

        //UserModel............................
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson<UserModel>(json, UserModel::class.java)


        findViewById<ImageView>(R.id.ivBackBtnOPHistory).setOnClickListener {
            onBackPressed()
        }

        val date = AppCommonMethods.getCurrentDateTime()
        // Uses the Date extension declared below with the device's default locale, which is also
        // the locale compareTwoDates parses with.
        val dateInString = date.toString("dd MMM yyyy")
        findViewById<TextView>(R.id.tvFromDateOPHistory).setText(dateInString)
        findViewById<TextView>(R.id.tvToDateOPHistory).setText(dateInString)
        findViewById<LinearLayout>(R.id.ll_from_dateOPHistory).setOnClickListener {
            FromdatePicker()
        }

        findViewById<LinearLayout>(R.id.ll_to_dateOPHistory).setOnClickListener {
            TodatePicker()
        }
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshOPHistory).setOnRefreshListener(this)
        // Posting defers the first load until the view is attached, so the date labels set above
        // are already in place when they are read for the request.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshOPHistory).post(Runnable() {
            if (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh) != null) {
                findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = true
            }
            dpHistoryModalList.clear()
            OldPensionHistory(
                userModel.cus_id, AppCommonMethods.convertDateFormat(
                    "dd MMM yyyy", "yyyy-MM-dd",
                    findViewById<TextView>(R.id.tvFromDateOPHistory).text.toString()
                ).toString(),
                AppCommonMethods.convertDateFormat(
                    "dd MMM yyyy", "yyyy-MM-dd",
                    findViewById<TextView>(R.id.tvToDateOPHistory).text.toString()
                ).toString()
            )
            // The indicator is turned off as soon as OldPensionHistory returns, without waiting
            // for onAPICallCompleteListner.
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshOPHistory).isRefreshing = false
        })
    }


    /**
     * The dialog always opens on today, not on the date already shown. After a pick, the label is
     * overwritten before compareTwoDates runs, so an invalid range leaves the new label visible
     * with only a toast.
     */
    fun FromdatePicker(){

        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        val dpd = DatePickerDialog(
            this,
            { view, mYear, mMonth, mDay ->


                val mmMonth = mMonth + 1
                val date = "$mDay/$mmMonth/$mYear"

                findViewById<TextView>(R.id.tvFromDateOPHistory)
                    .setText(AppCommonMethods.convertDateFormat("dd/MM/yyyy", "dd MMM yyyy", date).toString())
                compareTwoDates(findViewById<TextView>(R.id.tvFromDateOPHistory).text.toString(),findViewById<TextView>(R.id.tvToDateOPHistory).text.toString())


            },
            year,
            month,
            day
        )
        dpd.show()
    }

    /**
     * Works like FromdatePicker but writes the to-date label; the check still passes the from-date
     * first and the to-date second.
     */
    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        val dpd = DatePickerDialog(
            this,
            { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                val date = "$mDay/$mmMonth/$mYear"
                findViewById<TextView>(R.id.tvToDateOPHistory).setText(
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "dd MMM yyyy",
                        date
                    ).toString()
                )
                compareTwoDates(findViewById<TextView>(R.id.tvFromDateOPHistory).text.toString(),findViewById<TextView>(R.id.tvToDateOPHistory).text.toString())

            },
            year,
            month,
            day
        )

        dpd.show()
    }


    /**
     * Parses both labels with "dd MMM yyyy" in the default locale and sends a request only when
     * the second date is on or after the first. An unparsable label only prints a stack trace,
     * with no request and no toast.
     */
    private fun compareTwoDates(date: String, dateafter: String) {
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        var convertedDate = Date()
        var convertedDate2 = Date()
        try {
            convertedDate = dateFormat.parse(date)
            convertedDate2 = dateFormat.parse(dateafter)
            // after() is strict, so the equality test is what lets a single-day range, such as
            // today to today, through.
            if (convertedDate2.after(convertedDate) || convertedDate2.equals(convertedDate)) {
                dpHistoryModalList.clear()
                OldPensionHistory(
                    userModel.cus_id, AppCommonMethods.convertDateFormat(
                        "dd MMM yyyy", "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvFromDateOPHistory).text.toString()
                    ).toString(),
                    AppCommonMethods.convertDateFormat(
                        "dd MMM yyyy", "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvToDateOPHistory).text.toString()
                    ).toString()
                )
            } else {
                toast("Invalid Date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }


    /**
     * A member extension, so it is only usable inside this activity; the default locale decides
     * the month abbreviation written to the labels.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }



    /**
     * Without a network only a toast is shown, and nothing retries the request later. With a
     * network, the progress bar stays visible until the callback for "OLD_PENSION_HISTORY" hides
     * it.
     */
    private fun OldPensionHistory(
        cus_id: String,
        fromDate: String,
        toDate: String
    ) {
        if (AppCommonMethods(this).isNetworkAvailable) {
            findViewById<ProgressBar>(R.id.progress_barOPHistory).visibility = View.VISIBLE
            val mAPIcall = AppApiCalls(this, "OLD_PENSION_HISTORY", this)
            mAPIcall.OldPensionHistory(cus_id,fromDate,toDate)
        } else {
            this.toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(`object`: Any?, serviceType: String?, jsonObj: String) {

        // The same tag passed to AppApiCalls identifies this response; any other service type is
        // ignored.
        if (serviceType.equals("OLD_PENSION_HISTORY")) {
            findViewById<ProgressBar>(R.id.progress_barOPHistory).visibility = View.GONE
            Log.e("OLD_PENSION_HISTORY", jsonObj)
            val jsonObject = JSONObject(jsonObj)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A substring test, so any status value containing "true" counts as success.
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                // Cleared again here so that a response arriving after another request does not
                // add to the earlier rows.
                dpHistoryModalList.clear()
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val gson2 = Gson()
                    rechargeHistoryModal = gson2.fromJson(
                        notifyObjJson.toString(),
                        OldPensionHistoryModel::class.java
                    )
                    dpHistoryModalList.add(rechargeHistoryModal)
                }
                // Every successful response replaces both the layout manager and the adapter; an
                // empty "result" array gives an empty list.
                findViewById<RecyclerView>(R.id.rvOPHistory).let {
                    it.layoutManager = LinearLayoutManager(this)
                    oldRegHistroryAdapter = OldRegHistroryAdapter(it.context, dpHistoryModalList)
                    findViewById<RecyclerView>(R.id.rvOPHistory).adapter = oldRegHistroryAdapter
                }
            } else {
                // On failure "result" is read as a message string rather than an array.
                this.toast(jsonObject.getString("result"))
            }


        }
    }

    /**
     * Reloads the range currently shown without compareTwoDates, so a reversed range is sent as
     * is.
     */
    override fun onRefresh() {
        dpHistoryModalList.clear()
        OldPensionHistory(
            userModel.cus_id, AppCommonMethods.convertDateFormat(
                "dd MMM yyyy", "yyyy-MM-dd",
                findViewById<TextView>(R.id.tvFromDateOPHistory).text.toString()
            ).toString(),
            AppCommonMethods.convertDateFormat(
                "dd MMM yyyy", "yyyy-MM-dd",
                findViewById<TextView>(R.id.tvToDateOPHistory).text.toString()
            ).toString()
        )
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshOPHistory).isRefreshing = false
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for request code 123 triggers the repeated USB debugging check.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    /**
     * On first launch these checks run twice, once from onCreate and once here.
     */
    override fun onResume() {
        super.onResume()
        // Check for USB debugging
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Root ----------
        val packageManager = this.packageManager
        val mRootDetector = RootDetector(packageManager)
        mRootDetector.showMessageIsRootApp(this)

        // Proxy checker
        ProxyChecker(this).startChecking()
    }



    /**
     * After the default back handling, SelectOldAgePensionActivity is started and this screen
     * finished, so back leads to that screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val dashboard = Intent(this, SelectOldAgePensionActivity::class.java)
        startActivity(dashboard)
        finish()
    }
}
