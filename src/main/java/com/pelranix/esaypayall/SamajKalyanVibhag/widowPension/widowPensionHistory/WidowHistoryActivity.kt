/*
 * Lists the signed-in customer's widow pension records between two chosen dates. onCreate runs the
 * device checks, reads the stored userModel, sets both date labels to today and posts the first
 * load. The date pickers (through compareTwoDates) and pull-to-refresh then send the same
 * widowPensionHistory request, converting the shown "dd MMM yyyy" labels to "yyyy-MM-dd". The
 * reply arrives in onAPICallCompleteListner under the WIDOW_PENSION_HISTORY flag, which refills
 * dpHistoryModalList and sets a fresh adapter. The two date TextViews are the shared state that
 * every request reads, and back navigation opens WidowPensionSelectActivity.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.widowPensionHistory

import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.WidowPensionSelectActivity
import com.pelranix.esaypayall.adapters_recyclerview.WidowRegHistroryAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.model.WidowPensionHistoryModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONArray
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class WidowHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Backing list handed to the adapter; it is rebuilt from each successful response.
     */
    var dpHistoryModalList = ArrayList<WidowPensionHistoryModel>()
    lateinit var widowRegHistroryAdapter: WidowRegHistroryAdapter
    /**
     * Holds only the row last parsed in the response loop; nothing else reads it.
     */
    lateinit var rechargeHistoryModal: WidowPensionHistoryModel
    /**
     * Must be set in onCreate before the posted first load, because every request takes cus_id
     * from it.
     */
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // for status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        setContentView(R.layout.activity_widow_history)
        // UsbDebuggingChecker, RootDetector and ProxyChecker run here and again in onResume, so a
        // first start runs them twice.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = this.packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        //start proxy check
        ProxyChecker(this).startChecking()
        val gson = Gson()
        // The user model must already be stored under the "userModel" key, since Gson builds it
        // from that stored JSON string.
        val json: String = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtnWPHistory).setOnClickListener {
            onBackPressed()
        }
        val date = AppCommonMethods.getCurrentDateTime()
        // Uses the extension declared below: a two-digit day, a short month name in the default
        // locale and a four-digit year.
        val dateInString = date.toString("dd MMM yyyy")
        findViewById<TextView>(R.id.tvFromDateWPHistory).text = dateInString
        // Both labels start at today, so the first load covers a single day.
        findViewById<TextView>(R.id.tvToDateWPHistory).text = dateInString

        //date update
        findViewById<LinearLayout>(R.id.ll_from_dateWPHistory).setOnClickListener {
            FromdatePicker()
        }
        findViewById<LinearLayout>(R.id.ll_to_dateWPHistory).setOnClickListener {
            TodatePicker()
        }

        //swipe
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshWPHistory).setOnRefreshListener(this)
        // post defers the first load until the view is attached, after the listeners above are
        // set.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshWPHistory).post {
            if (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh) != null)
                findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).isRefreshing = true
            // The list is cleared before every request, and the response handler clears it
            // again before adding rows, so reloads do not duplicate rows.
            dpHistoryModalList.clear()
            widowPensionHistory(
                userModel.cus_id,
                AppCommonMethods.convertDateFormat(
                    "dd MMM yyyy",
                    "yyyy-MM-dd",
                    findViewById<TextView>(R.id.tvFromDateWPHistory).text.toString()
                ).toString(),
                AppCommonMethods.convertDateFormat(
                    "dd MMM yyyy",
                    "yyyy-MM-dd",
                    findViewById<TextView>(R.id.tvToDateWPHistory).text.toString()
                ).toString()
            )
            // The indicator is cleared right after the request is sent, not when the reply
            // arrives; the progress bar covers the wait.
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshWPHistory).isRefreshing = false
        }
    }

    //from date Picker
    fun FromdatePicker() { // Get Current Date
        // The picker opens on today, not on the date currently shown in the label.
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(this,
            { view, mYear, mMonth, mDay ->
                // Display Selected date on textbox
                val mmMonth = mMonth + 1
                val date = mDay.toString() + "/" + mmMonth + "/" + mYear
                findViewById<TextView>(R.id.tvFromDateWPHistory).text =
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "dd MMM yyyy", date).toString()
                // Every pick re-checks the range and reloads only when it is valid.
                compareTwoDates(
                    findViewById<TextView>(R.id.tvFromDateWPHistory).text.toString(),
                    findViewById<TextView>(R.id.tvToDateWPHistory).text.toString()
                )
            }, year, month, day
        )
        dpd.show()
    }

    //to date Picker
    fun TodatePicker() { // Get Current Date
        // Like the from-picker, it opens on today and writes its label before comparing.
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(this,
            { view, mYear, mMonth, mDay ->
                // Display Selected date on textbox
                val mmMonth = mMonth + 1
                val date = mDay.toString() + "/" + mmMonth + "/" + mYear
                findViewById<TextView>(R.id.tvToDateWPHistory).text =
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "dd MMM yyyy", date).toString()
                compareTwoDates(
                    findViewById<TextView>(R.id.tvFromDateWPHistory).text.toString(),
                    findViewById<TextView>(R.id.tvToDateWPHistory).text.toString()
                )
            }, year, month, day
        )
        dpd.show()
    }

    //compare to and from date
    private fun compareTwoDates(date: String, dateafter: String) {
        // Parses in the default locale, the same one the labels were formatted with, so month
        // names match.
        val dateFormat = SimpleDateFormat("dd MMM yyyy")
        val date1 = Date()
        val date2 = Date()
        try {
            val convertedDate = dateFormat.parse(date)
            val convertedDate2 = dateFormat.parse(dateafter)
            // Equal dates are allowed. A from-day of 10 with a to-day of 9 in the same month shows
            // "Invalid Date" and sends no request.
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate) {
                dpHistoryModalList.clear()
                widowPensionHistory(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat(
                        "dd MMM yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvFromDateWPHistory).text.toString()
                    ).toString(),
                    AppCommonMethods.convertDateFormat(
                        "dd MMM yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvToDateWPHistory).text.toString()
                    ).toString()
                )
            } else {
                toast("Invalid Date")
            }
        } catch (e: ParseException) {
            // An unparseable label only logs the stack trace; no request is sent and no message is
            // shown.
            e.printStackTrace()
        }
    }

    /**
     * Member extension, so it is visible only inside this activity; it formats with the given
     * pattern, for example "dd MMM yyyy".
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    //api call
    private fun widowPensionHistory(
        cus_id: String, fromDate: String,
        toDate: String
    ) {
        // The progress bar is shown before the network check. The WIDOW_PENSION_HISTORY
        // response hides it again, or it is hidden at once when there is no network.
        findViewById<ProgressBar>(R.id.progress_barWPHistory).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The tag must match the flag checked in onAPICallCompleteListner.
            val mAPIcall = AppApiCalls(this, "WIDOW_PENSION_HISTORY", this)
            mAPIcall.widowPensionHistory(cus_id, fromDate, toDate)
        } else {
            findViewById<ProgressBar>(R.id.progress_barWPHistory).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    // api response
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "WIDOW_PENSION_HISTORY") {
            // Hidden before the status is read, so it goes away on both success and failure
            // replies.
            findViewById<ProgressBar>(R.id.progress_barWPHistory).visibility = View.GONE
            Log.e("WIDOW_PENSION_HISTORY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // The same substring test as elsewhere: "true" passes, any status without it goes to
            // the message branch.
            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                // Because each reply clears before adding, two overlapping requests leave only the
                // rows of whichever reply arrives last.
                dpHistoryModalList.clear()
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    // Each array element is turned back into a string and parsed by Gson into one
                    // history row.
                    rechargeHistoryModal =
                        Gson().fromJson(
                            notifyObjJson.toString(),
                            WidowPensionHistoryModel::class.java
                        )
                    dpHistoryModalList.add(rechargeHistoryModal)
                }
                //history adapter
                findViewById<RecyclerView>(R.id.rvWPHistory).apply {
                    layoutManager = LinearLayoutManager(this@WidowHistoryActivity)
                    widowRegHistroryAdapter =
                        WidowRegHistroryAdapter(this.context, dpHistoryModalList)
                    adapter = widowRegHistroryAdapter
                }
            } else {
                // On failure the "result" key holds a message string rather than an array, and it
                // is shown as a toast.
                val string = jsonObject.getString("result")
                toast(string)
            }
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh reuses whatever range the two labels show, with no date-order check.
        dpHistoryModalList.clear()
        widowPensionHistory(
            userModel.cus_id,
            AppCommonMethods.convertDateFormat(
                "dd MMM yyyy",
                "yyyy-MM-dd",
                findViewById<TextView>(R.id.tvFromDateWPHistory).text.toString()
            ).toString(),
            AppCommonMethods.convertDateFormat(
                "dd MMM yyyy",
                "yyyy-MM-dd",
                findViewById<TextView>(R.id.tvToDateWPHistory).text.toString()
            ).toString()
        )
        // As in the first load, the spinner stops at once while the progress bar stays until the
        // reply.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshWPHistory).isRefreshing = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The device checks run on every return to the foreground as well as at creation.
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        //check root
        val packageManager: PackageManager = this.packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        //start proxy check
        ProxyChecker(this).startChecking()
    }

    override fun onBackPressed() {
        // After the default back handling, WidowPensionSelectActivity is started explicitly and
        // this screen is finished, so leaving always lands on that screen.
        super.onBackPressed()
        val intent = Intent(this, WidowPensionSelectActivity::class.java)
        startActivity(intent)
        finish()
    }
}
