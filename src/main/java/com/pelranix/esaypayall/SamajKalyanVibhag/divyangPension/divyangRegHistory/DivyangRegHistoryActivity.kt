/*
 * Lists the disability pension applications a customer submitted between two chosen dates. The
 * customer id comes from the user JSON kept in preferences. The from and to dates are held only as
 * "dd MMM yyyy" text in two TextViews and are converted to "yyyy-MM-dd" for each request, which
 * AppApiCalls sends under the flag "DIVYANG_PENSION_HISTORY". A load starts after the first layout
 * pass, after a date pick that keeps the range in order, and on swipe-to-refresh. The reply
 * reaches onAPICallCompleteListner, which refills the shared list and attaches a new adapter to
 * the RecyclerView.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.divyangRegHistory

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
import com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension.SelectDivyangPensionActivity
import com.pelranix.esaypayall.adapters_recyclerview.DivyangRegHistroryAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.DivyangPensionHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The activity is its own API callback and its own swipe-refresh listener, so every load and every
 * reply goes through the methods below.
 */
class DivyangRegHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled from the "userModel" JSON preference in onCreate; its cus_id is sent with every
     * history request.
     */
    lateinit var userModel: UserModel
    /**
     * Holds only the row parsed last; each parsed row is also added to dpHistoryModalList.
     */
    lateinit var rechargeHistoryModal: DivyangPensionHistoryModel
    lateinit var divyangRegHistroryAdapter: DivyangRegHistroryAdapter
    /**
     * Every load path clears this list before requesting. The response handler clears it again before appending.
     */
    var dpHistoryModalList = ArrayList<DivyangPensionHistoryModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // From API 23 the status bar colour is resolved against the current theme. On API 21–22
        // only the draw flag is set and the colour is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.status_bar, theme)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }

        setContentView(R.layout.activity_divyang_reg_history)

        // The same three checker calls run again in onResume, so they repeat each time the screen
        // comes back to the front.
        val mUsbDebuggingChecker = UsbDebuggingChecker()
        mUsbDebuggingChecker.checkUsbDebuggingStatus(this)
        val mRootDetector = RootDetector(packageManager)
        mRootDetector.showMessageIsRootApp(this)
        val mProxyChecker = ProxyChecker(this)
        mProxyChecker.startChecking()

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }

        // Both ends of the range start at today's date, so the first load asks for a single day.
        val currentDate = AppCommonMethods.getCurrentDateTime().toString("dd MMM yyyy")

        findViewById<TextView>(R.id.tvFromDateDPHistory).setText(currentDate)
        findViewById<TextView>(R.id.tvToDateDPHistory).setText(currentDate)

        findViewById<LinearLayout>(R.id.ll_from_dateDPHistory).setOnClickListener {
            FromdatePicker()
        }

        findViewById<LinearLayout>(R.id.ll_to_dateDPHistory).setOnClickListener {
            TodatePicker()
        }

        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshDPHistory).setOnRefreshListener(this)

        // Posting defers the first load until the layout is attached. The spinner is turned off as
        // soon as the request is sent, and the progress bar marks the load until the reply
        // arrives.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshDPHistory).post {
            if (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh) != null)
                findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh).setRefreshing(true);

            dpHistoryModalList.clear()
            rechargeDpHistory(userModel.cus_id,
                    AppCommonMethods.convertDateFormat("dd MMM yyyy",
                            "yyyy-MM-dd",
                            findViewById<TextView>(R.id.tvFromDateDPHistory).text.toString()).toString(),
                    AppCommonMethods.convertDateFormat("dd MMM yyyy",
                            "yyyy-MM-dd",
                            findViewById<TextView>(R.id.tvToDateDPHistory).text.toString()).toString())
            findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshDPHistory).setRefreshing(false);
        }
    }

    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // The dialog opens on today's date every time, not on the date already shown.
        var dpd = DatePickerDialog(this,
                { view, mYear, mMonth, mDay ->


                    // Display Selected date in textbox
                    var mMonth = mMonth+1
                    // DatePickerDialog reports months from zero. For day 5 and month index 2 the
                    // string is "5/3/" followed by the year, which the pattern "dd/MM/yyyy" reads
                    // as 5 March.
                    val mdate = "$mDay/$mMonth/$mYear"

                    // The new start date is written first, so compareTwoDates reads it back from
                    // the TextView together with the current end date.
                    findViewById<TextView>(R.id.tvFromDateDPHistory).setText(AppCommonMethods.convertDateFormat("dd/MM/yyyy", "dd MMM yyyy", mdate).toString())
                    compareTwoDates(findViewById<TextView>(R.id.tvFromDateDPHistory).text.toString(),
                            findViewById<TextView>(R.id.tvToDateDPHistory).text.toString())

                }, year, month, day)

        dpd.show()
    }

    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        var dpd = DatePickerDialog(this,
                { view, mYear, mMonth, mDay ->


                    // Display Selected date in textbox
                    var mMonth = mMonth+1
                    val mdate = "$mDay/$mMonth/$mYear"

                    // Mirrors FromdatePicker but writes the end date; either pick reloads only
                    // when the range is still in order.
                    findViewById<TextView>(R.id.tvToDateDPHistory).setText(AppCommonMethods.convertDateFormat("dd/MM/yyyy", "dd MMM yyyy", mdate).toString())
                    compareTwoDates(findViewById<TextView>(R.id.tvFromDateDPHistory).text.toString(),
                            findViewById<TextView>(R.id.tvToDateDPHistory).text.toString())

                }, year, month, day)

        dpd.show()
    }

    /**
     * Both arguments must use the "dd MMM yyyy" form written by the pickers. If either fails to
     * parse, the stack trace is printed and nothing is reloaded or shown.
     */
    private fun compareTwoDates(date: String, dateafter: String) {
        // Month names are parsed in the default locale, the same locale the extension below uses
        // to format them.
        val sdf = SimpleDateFormat("dd MMM yyyy")
        var strDate: Date = Date()
        var endDate: Date = Date()
        try {
            strDate = sdf.parse(date)
            endDate = sdf.parse(dateafter)

            // Equal dates count as valid. With a start of 10 Mar and an end of 09 Mar the "Invalid
            // Date" toast appears and the list on screen stays as it was.
            if (endDate.after(strDate) || endDate == strDate) {
                dpHistoryModalList.clear()
                rechargeDpHistory(userModel.cus_id,
                        AppCommonMethods.convertDateFormat("dd MMM yyyy",
                                "yyyy-MM-dd",
                                findViewById<TextView>(R.id.tvFromDateDPHistory).text.toString()).toString(),
                        AppCommonMethods.convertDateFormat("dd MMM yyyy",
                                "yyyy-MM-dd",
                                findViewById<TextView>(R.id.tvToDateDPHistory).text.toString()).toString())

            } else {
                toast("Invalid Date")
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * This member extension is visible only inside this activity; onCreate uses it to format
     * today's date.
     */
    fun java.util.Date.toString(format: String, locale: java.util.Locale = java.util.Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    private fun rechargeDpHistory(cus_id: String, fromDate: String, toDate: String) {
        // The progress bar is hidden in the response handler, or at once when offline.
        findViewById<ProgressBar>(R.id.progress_barDPHistory).visibility = View.VISIBLE;
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The flag passed here is the one onAPICallCompleteListner checks, so changing one
            // requires changing the other.
            val mAPIcall = AppApiCalls(this, "DIVYANG_PENSION_HISTORY", this)
            mAPIcall.rechargeDpHistory(cus_id, fromDate, toDate)
        } else {
            findViewById<ProgressBar>(R.id.progress_barDPHistory).visibility = View.GONE;
            toast(getString(R.string.error_internet))
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Replies with any other flag are ignored, and the progress bar is not touched for them.
        if (flag.equals("DIVYANG_PENSION_HISTORY")) {
            findViewById<ProgressBar>(R.id.progress_barDPHistory).visibility = View.GONE;
            Log.e("DIVYANG_PENSION_HISTORY", result)
            // @Throws lets a malformed reply, or a missing "status" or "result" key, throw
            // JSONException out of this callback.
            val jsonObject = JSONObject(result)
            var status = jsonObject.getString("status")
            Log.e("status", status)
            // The check is a substring match, so any status text containing "true" is treated as
            // success.
            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                // Clearing again here means each reply replaces the list instead of adding to it.
                dpHistoryModalList.clear()
                // Each array element is turned back into a string and mapped by Gson, so the JSON
                // keys must match the model's field names.
                for (i in 0 until cast.length()) {
                    val notifyObjJson = cast.getJSONObject(i)
                    rechargeHistoryModal = Gson().fromJson(notifyObjJson.toString(), DivyangPensionHistoryModel::class.java)
                    dpHistoryModalList.add(rechargeHistoryModal)
                }

                // Each successful reply builds a new layout manager and a new adapter over the
                // shared list rather than notifying the old adapter.
                findViewById<RecyclerView>(R.id.rvDPHistory).apply {
                    layoutManager = LinearLayoutManager(this@DivyangRegHistoryActivity)
                    divyangRegHistroryAdapter = DivyangRegHistroryAdapter(context, dpHistoryModalList)
                }
                findViewById<RecyclerView>(R.id.rvDPHistory).adapter = divyangRegHistroryAdapter;

            } else {
                // On failure the server's "result" value is shown as the message.
                toast(jsonObject.getString("result"))
            }
        }
    }

    /**
     * Reloads whatever range the two TextViews currently show, whether or not it is in order,
     * because compareTwoDates is not called here.
     */
    override fun onRefresh() {

        dpHistoryModalList.clear()
        rechargeDpHistory(userModel.cus_id,
                AppCommonMethods.convertDateFormat("dd MMM yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvFromDateDPHistory).text.toString()).toString(),
                AppCommonMethods.convertDateFormat("dd MMM yyyy",
                        "yyyy-MM-dd",
                        findViewById<TextView>(R.id.tvToDateDPHistory).text.toString()).toString())
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshDPHistory).setRefreshing(false);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 123 re-runs only the USB-debugging check; the root and proxy checks are not
        // repeated for it.
        if (requestCode == 123) {
            val mUsbDebuggingChecker = UsbDebuggingChecker()
            mUsbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        val mUsbDebuggingChecker = UsbDebuggingChecker()
        mUsbDebuggingChecker.checkUsbDebuggingStatus(this)
        val mRootDetector = RootDetector(packageManager)
        mRootDetector.showMessageIsRootApp(this)
        val mProxyChecker = ProxyChecker(this)
        mProxyChecker.startChecking()
    }

    /**
     * After the default back handling, the app opens SelectDivyangPensionActivity explicitly and
     * then finishes, so back always leads to that screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectDivyangPensionActivity::class.java))
        finish()
    }
}
