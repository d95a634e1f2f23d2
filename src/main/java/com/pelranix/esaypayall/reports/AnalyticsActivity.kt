/*
 * Shows a customer's weekly transaction analytics as a pie chart of totals split into Recharge,
 * DMT and AEPS, and a bar chart of amounts per weekday. onCreate reads the saved user model,
 * starts two report requests keyed by cus_id, and sets how the charts look. AppApiCalls reports
 * back through onAPICallCompleteListner, which uses the flag string to tell the two responses
 * apart. The first response fills the three amount fields and builds the pie chart through
 * initPieChart and showPieChart; the second fills the seven weekday fields and builds the bar
 * chart. Both requests share one progress bar, and the USB debugging, root and proxy checkers run
 * in onCreate and again in each onResume.
 */
package com.pelranix.esaypayall.reports

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.RoundedBarChart
import com.pelranix.esaypayall.utils.toast
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the listener for each AppApiCalls it creates, so both report responses
 * arrive in onAPICallCompleteListner on this instance.
 */
class AnalyticsActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Deserialized from the "userModel" preference in onCreate; only its cus_id is used here.
     */
    lateinit var userModel: UserModel
    /**
     * These flag values are passed to AppApiCalls and come back as the flag argument; the callback
     * compares against the same text written as literals, so renaming one without the other stops
     * that response being handled.
     */
    private val SHOW_WEEKLY_TRANSACTION_REPORT = "SHOW_WEEKLY_TRANSACTION_REPORT"
    private val SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT = "SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT"
    /**
     * They are assigned only when a weekly report succeeds, and showPieChart reads all three, so
     * it must not run before that.
     */
    lateinit var recharge_amount: String
    lateinit var dmt_amount: String
    lateinit var aeps_amount: String
    /**
     * Nullable per-day amounts filled from the daily report; a day missing from the response stays
     * null until the defaulting step turns null or empty into "0".
     */
    var sunday: String? = null
    var monday: String? = null
    var tuesday: String? = null
    var wednesday: String? = null
    var thursday: String? = null
    var friday: String? = null
    var saturday: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_analytics)
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

// Check for root
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this@AnalyticsActivity)

        // Proxy Checker
        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Gson maps the stored JSON onto UserModel, and its cus_id identifies the customer for
        // both report requests below.
        userModel = gson.fromJson(json, UserModel::class.java)

        // Both requests start before the charts are configured; the callback writes into the same
        // views, so the setup below only controls appearance and leaves data to the callback.
        showWeeklyTransactionReport(userModel.cus_id)
        showWeeklyWiseDailyTransactionReport(userModel.cus_id)

        val cust_toolbar: Toolbar = findViewById(R.id.custToolbar)
        val ivBackBtn: ImageView = cust_toolbar.findViewById(R.id.ivBackBtn)

        ivBackBtn.setOnClickListener {
            onBackPressed()
        }
        val pieChart = findViewById<PieChart>(R.id.pieChart)
        pieChart.setOnChartValueSelectedListener(pieChartOnChartValueSelectedListener())
        // Days of the week
        val daysOfWeek = arrayListOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat")
        // Set up X-axis formatter to display day names
        val xAxis = findViewById<BarChart>(R.id.barChart).xAxis
        // IndexAxisValueFormatter maps x value n to daysOfWeek[n], so the bars placed at x 0 to 6
        // in the callback read Sun to Sat; this order must match the x index given to each day
        // there.
        xAxis.valueFormatter = IndexAxisValueFormatter(daysOfWeek)

        findViewById<BarChart>(R.id.barChart).xAxis.position = XAxis.XAxisPosition.BOTTOM
        findViewById<BarChart>(R.id.barChart).animateY(1000)
        findViewById<BarChart>(R.id.barChart).setDrawGridBackground(false)
        findViewById<BarChart>(R.id.barChart).axisLeft.isEnabled = true
        findViewById<BarChart>(R.id.barChart).axisRight.isEnabled = false
        findViewById<BarChart>(R.id.barChart).description.isEnabled = false

    }

    /**
     * Builds one pie slice per transaction type from the three amount strings; toFloat throws
     * NumberFormatException on text that isn't a number, which is why the callback replaces empty
     * and "null" with "0" first.
     */
    private fun showPieChart() {
        val pieEntries = ArrayList<PieEntry>()
        val label = "type"

        // A HashMap does not keep insertion order, so slice order, and which color each type gets,
        // follows the map's iteration order rather than the order of the three lines below.
        val typeAmountMap: MutableMap<String, Float> = HashMap()
        typeAmountMap["Recharge"] = recharge_amount.toFloat()
        typeAmountMap["DMT"] = dmt_amount.toFloat()
        typeAmountMap["AEPS"] = aeps_amount.toFloat()

        //initializing colors for the entries
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#304567"))
        colors.add(Color.parseColor("#309967"))
        colors.add(Color.parseColor("#476567"))
        colors.add(Color.parseColor("#890567"))
        colors.add(Color.parseColor("#a35567"))
        colors.add(Color.parseColor("#ff5f67"))
        colors.add(Color.parseColor("#3ca567"))

        //input data and fit data into pie chart entry
        for (type in typeAmountMap.keys) {
            // The !! cannot fail here because every key comes from the map's own key set.
            pieEntries.add(PieEntry(typeAmountMap[type]!!.toFloat(), type))
        }

        //collecting the entries with label name
        val pieDataSet = PieDataSet(pieEntries, label)

        //setting text size of the value
        pieDataSet.valueTextSize = 12f
        //providing color list for coloring different entries
        pieDataSet.colors = colors
        //grouping the data set from entry to chart
        val pieData = PieData(pieDataSet)
        //showing the value of the entries
        pieData.setDrawValues(true)
        findViewById<PieChart>(R.id.pieChart).data = pieData
        findViewById<PieChart>(R.id.pieChart).invalidate()
    }

    /**
     * Sets display options and then draws; the callback calls this after the amounts are
     * defaulted, so the chart is rebuilt from fresh data on each successful weekly response.
     */
    private fun initPieChart() {
        // With percent values on, slices show share of the total: amounts 100, 300 and 0 appear as
        // 25%, 75% and 0%.
        findViewById<PieChart>(R.id.pieChart).setUsePercentValues(true)
        findViewById<PieChart>(R.id.pieChart).description.isEnabled = false
        findViewById<PieChart>(R.id.pieChart).setDrawEntryLabels(true)
        findViewById<PieChart>(R.id.pieChart).isRotationEnabled = true
        findViewById<PieChart>(R.id.pieChart).dragDecelerationFrictionCoef = 0.9f
        findViewById<PieChart>(R.id.pieChart).rotationAngle = 0f
        findViewById<PieChart>(R.id.pieChart).isHighlightPerTapEnabled = true
        findViewById<PieChart>(R.id.pieChart).setHoleColor(Color.parseColor("#000000"))

        showPieChart()
    }

    private fun showWeeklyTransactionReport(cus_id: String) {
        // The bar is shown before the network check. The API callback hides it, or the else branch
        // right away when offline.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, SHOW_WEEKLY_TRANSACTION_REPORT,
                this
            )
            mAPIcall.showWeeklyTransactionReport(cus_id)

        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Follows the weekly report's pattern with its own flag and the same progress bar, so
     * whichever response arrives first hides the bar while the other may still be pending.
     */
    private fun showWeeklyWiseDailyTransactionReport(cus_id: String) {
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT, this)
            mAPIcall.showWeeklyWiseDailyTransactionReport(cus_id)

        } else {
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    /**
     * Constructing JSONObject from a non-JSON result, or a missing status, result or message key,
     * throws JSONException out of this method. Any flag other than the two checked falls through
     * both ifs and does nothing.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag=="SHOW_WEEKLY_TRANSACTION_REPORT"){
            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("SHOW_WEEK_TRAN_REPORT",result)

            val jobjmain: JSONObject = JSONObject(result)
            val status = jobjmain.getString("status")
            Log.e("status",status)
            // contains is a substring test, so any status text holding "true" counts as success.
            if (status.contains("true")){

                val data = jobjmain.getJSONArray("result")
                // The body reads fixed positions 0, 1 and 2 as AEPS, DMT and Recharge regardless
                // of i, so the result array must hold at least three objects in that order or
                // getJSONObject throws; an empty array skips the body and leaves the amounts
                // unassigned.
                for (i in 0 until data.length()) {
                    aeps_amount = data.getJSONObject(0).getString("Total")
                    dmt_amount = data.getJSONObject(1).getString("Total")
                    recharge_amount = data.getJSONObject(2).getString("Total")
                }

                // Android's getString returns the text "null" for a JSON null, so a response like
                // {"Total": null} is caught here and becomes "0" before toFloat in showPieChart.
                if (aeps_amount.isEmpty() || aeps_amount=="null"){
                    aeps_amount = "0"
                }
                if (dmt_amount.isEmpty() || dmt_amount=="null"){
                    dmt_amount = "0"
                }
                if (recharge_amount.isEmpty() || recharge_amount=="null"){
                    recharge_amount = "0"

                }

                // The chart is built before the text views are filled; both use the same defaulted
                // strings, so the labels show "0" rather than "null".
                initPieChart()
                findViewById<TextView>(R.id.tvAepsAmount).text = resources.getString(R.string.Rupee)+" "+aeps_amount
                findViewById<TextView>(R.id.tvDmtAmount).text = resources.getString(R.string.Rupee)+" "+dmt_amount
                findViewById<TextView>(R.id.tvRechargeAmount).text = resources.getString(R.string.Rupee)+" "+recharge_amount

            }else {
                val message = jobjmain.getString("message")
                toast(message)
            }
        }
        // Not an else-if, but the two flag values differ, so at most one branch runs per call.
        if(flag=="SHOW_WEEKLY_WISE_DAILY_TRANSACTION_REPORT"){

            findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            Log.e("SHOW_DAILY_TRAN_REPORT",result)

            val jobjmain: JSONObject = JSONObject(result)
            val status = jobjmain.getString("status")
            Log.e("status",status)
            if (status.contains("true")){

                val data = jobjmain.getJSONArray("result")
                for (i in 0 until data.length()) {
                    // Day names are compared exactly and case-sensitively; an item for a repeated
                    // day overwrites the earlier one, and an unmatched name is ignored.
                    if(data.getJSONObject(i).getString("Day")=="Sunday"){
                        sunday = data.getJSONObject(i).getString("amt")
                    }
                    if(data.getJSONObject(i).getString("Day")=="Monday"){
                        monday = data.getJSONObject(i).getString("amt")
                    }
                    if(data.getJSONObject(i).getString("Day")=="Tuesday"){
                        tuesday = data.getJSONObject(i).getString("amt")
                    }
                    if(data.getJSONObject(i).getString("Day")=="Wednesday"){
                        wednesday= data.getJSONObject(i).getString("amt")
                    }
                    if(data.getJSONObject(i).getString("Day")=="Thursday"){
                        thursday = data.getJSONObject(i).getString("amt")
                    }
                    if(data.getJSONObject(i).getString("Day")=="Friday"){
                        friday = data.getJSONObject(i).getString("amt")
                    }
                    if(data.getJSONObject(i).getString("Day")=="Saturday"){
                        saturday = data.getJSONObject(i).getString("amt")
                    }
                }

                // isNullOrEmpty covers days absent from the response or sent with an empty amt.
                if (sunday.isNullOrEmpty()){
                    sunday = "0"
                }
                if (monday.isNullOrEmpty()){
                    monday = "0"
                }
                if (tuesday.isNullOrEmpty()){
                    tuesday = "0"
                }
                if (wednesday.isNullOrEmpty()){
                    wednesday = "0"
                }
                if (thursday.isNullOrEmpty()){
                    thursday = "0"
                }
                if (friday.isNullOrEmpty()){
                    friday = "0"
                }
                if (saturday.isNullOrEmpty()){
                    saturday = "0"
                }
                // Example: a result of [{"Day":"Monday","amt":"250"}] leaves the other days at "0"
                // and gives one bar of 250 at x 1, labelled Mon by the formatter set in onCreate.
                val entries = arrayListOf(
                    BarEntry(0f, sunday!!.toFloat()),
                    BarEntry(1f, monday!!.toFloat()),
                    BarEntry(2f, tuesday!!.toFloat()),
                    BarEntry(3f, wednesday!!.toFloat()),
                    BarEntry(4f, thursday!!.toFloat()),
                    BarEntry(5f, friday!!.toFloat()),
                    BarEntry(6f, saturday!!.toFloat())
                )
                val dataSet = BarDataSet(entries, "BarDataSet")
                dataSet.valueTextSize = 12f
                // COLORFUL_COLORS is a fixed library palette spread over the seven bars.
                dataSet.setColors(*ColorTemplate.COLORFUL_COLORS)

                // Create bar data and set it to the bar chart
                val barData = BarData(dataSet)
                findViewById<BarChart>(R.id.barChart).data = barData

                // RoundedBarChart gets the chart as data provider plus the chart's own animator
                // and viewport handler, the three inputs the library's bar renderer takes;
                // invalidate below then draws with it.
                findViewById<BarChart>(R.id.barChart).renderer = RoundedBarChart (
                    findViewById<BarChart>(R.id.barChart) as BarDataProvider,
                    findViewById<BarChart>(R.id.barChart).animator,
                    findViewById<BarChart>(R.id.barChart).viewPortHandler
                )
                findViewById<BarChart>(R.id.barChart).data = BarData(dataSet)
                findViewById<BarChart>(R.id.barChart).invalidate()

            }else {
                // On failure the server's message is shown; a missing message key throws
                // JSONException instead.
                val message = jobjmain.getString("message")
                toast(message)
            }
        }
    }


    /**
     * Both callbacks are empty, so tapping a slice only highlights it, as enabled in initPieChart,
     * with no other effect.
     */
    private class pieChartOnChartValueSelectedListener : OnChartValueSelectedListener {
        override fun onValueSelected(e: Entry, h: Highlight) {}
        override fun onNothingSelected() {}
    }

    // Re-checks USB debugging when returning with request code 123
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            val usbDebuggingChecker = UsbDebuggingChecker()
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * onResume also runs right after onCreate, so on first launch the three checks run twice;
     * afterwards they rerun each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // Check for USB debugging using UsbDebuggingChecker
        val usbDebuggingChecker = UsbDebuggingChecker()
        usbDebuggingChecker.checkUsbDebuggingStatus(this)

        // Check for root using RootDetector
        val packageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }

}
