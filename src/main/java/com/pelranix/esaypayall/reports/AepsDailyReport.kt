/*
 * Shows AEPS earnings for the signed-in customer. On opening it requests today's summary and fills
 * four totals. A Go button requests rows between two picked dates for a list. Both requests go
 * through AppApiCalls and come back to onAPICallCompleteListner, which tells them apart by flag
 * string. The user model is read from preferences in onCreateView, and both requests send its
 * cus_id. The row list field is shared: compareTwoDates replaces it and binds an adapter to it,
 * and the daily callback refills whichever list is current.
 */
package com.pelranix.esaypayall.reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.provider.AlarmClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.AepsDailyEarnAdapter
import com.pelranix.esaypayall.model.AepsDailyEarnModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class AepsDailyReport : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var userModel: UserModel
    lateinit var root:View
    lateinit var aepsDailyEarnAdapter: AepsDailyEarnAdapter
    /**
     * Rows for the list. The bound adapter holds this same object, so it is filled in place.
     * compareTwoDates swaps in a new one on each Go, and the reply filter in aepsDailyReportList
     * compares against it by identity.
     */
    var aepsDailyEarnModel: ArrayList<AepsDailyEarnModel>
    /**
     * Flag given to AppApiCalls for the date-range request and matched in the callback; the
     * summary request uses the literal AEPS_EARNING_REPORT instead.
     */
    private val AEPS_EARNING_REPORTS_DAILY = "AEPS_EARNING_REPORTS_DAILY"
    private val  AEPS_DAILY_EARNING_LIST = "AEPS_DAILY_EARNING_LIST"
    init {
        // Created at construction, so the callback's clear and add always have a list to work on.
        aepsDailyEarnModel = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null){
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         // Kept in a field because getAepsEarningReports and the summary callback look up views
         // through root rather than requireView.
         root = inflater.inflate(R.layout.fragment_aeps_daily_report, container, false)

        val gson = Gson()
        val json: String = AppPrefs.getStringPref("userModel", requireContext())
        // This must run before getAepsEarningReports below and before any Go click, since both
        // read userModel.cus_id.
        userModel = gson.fromJson(json, UserModel::class.java)

        getAepsEarningReports(userModel.cus_id)

        root.findViewById<TextView>(R.id.tvSelectFromDate_aeps_daily)
            .setOnClickListener({ view ->
            FromdatePicker()
        })
        root.findViewById<TextView>(R.id.tvSelectToDate_aeps_daily)
            .setOnClickListener({ view ->
                TodatePicker()
            })

        root.findViewById<Button>(R.id.btnGo_aeps)
            .setOnClickListener {
                // Passes the from text first and the to text second; compareTwoDates only sends a
                // request when the second is not earlier than the first.
                compareTwoDates(requireView().findViewById<TextView>(R.id.tvSelectFromDate_aeps_daily).text.toString(),
                    requireView().findViewById<TextView>(R.id.tvSelectToDate_aeps_daily).text.toString())

            }

        return root
    }

    /**
     * Opens a picker set to today and writes the choice to the from field as day/month/year
     * without zero padding. DatePickerDialog gives a zero-based month, so 5 March 2024 arrives as
     * mMonth 2 and is written as 5/3/2024.
     */
    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(requireContext(),
            { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                val date = "$mDay/$mmMonth/$mYear"
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_aeps_daily)
                    .setText(date)
            }, year, month, day
        )
        dpd.show()
    }

    /**
     * Same as FromdatePicker but writes to the to field; the two share no state, so either date
     * can be picked first.
     */
    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(requireContext(),
            { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                val date = "$mDay/$mmMonth/$mYear"

                requireView().findViewById<TextView>(R.id.tvSelectToDate_aeps_daily)
                    .setText(date)
            }, year, month, day
        )
        dpd.show()
    }

    /**
     * Sends the date-range request for cus_id with both dates already in yyyy-MM-dd. With no
     * network it only shows a toast, and the list just created by compareTwoDates stays empty.
     */
    private fun aepsDailyReportList(cus_id: String, fromDate: String, toDate: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {
            // Only the reply for the latest Go fills the list; an older range's reply is dropped.
            val target = aepsDailyEarnModel
            val mAPIcall =
                AppApiCalls(requireContext(), AEPS_EARNING_REPORTS_DAILY, object : AppApiCalls.OnAPICallCompleteListener {
                    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                        if (target === aepsDailyEarnModel) this@AepsDailyReport.onAPICallCompleteListner(item, flag, result)
                    }
                })
            mAPIcall.AepsDailyEarningList(cus_id, fromDate, toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }
    fun compareTwoDates(date: String, dateafter: String) {
        // The pickers write d/M/yyyy, and SimpleDateFormat reads one-digit numeric fields when a
        // slash follows, so 5/3/2024 parses with this pattern.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        var date1: Date = Date()
        var date2:Date = Date()


        try {
            // If either field still holds text that is not a date, parse throws ParseException,
            // which is caught below, and a toast asks for both dates.
            val convertedDate = dateFormat.parse(date)
            date1 = convertedDate

            val currentDate = dateFormat.parse(dateafter)
            date2 = currentDate
           // Equal dates count as a valid range, so the same day on both fields asks for that one
           // day. A to date before the from date does nothing and shows no message.
           if (currentDate.after(convertedDate) || currentDate == convertedDate) {

                    // A fresh list on each Go; the adapter built below wraps it. The daily callback
                    // clears it and fills it with the reply's rows, so rows never pile up.
                    aepsDailyEarnModel = ArrayList()
                    aepsDailyReportList(
                        userModel.cus_id,
                        AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",date).toString(),
                        AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",dateafter).toString()
                    )
                    // The adapter is bound to the new list whenever the reply comes, since the
                    // callback fills that same object in place.
                    var recycler: RecyclerView =  requireView().findViewById(R.id.recycle_aeps_daily)
                    recycler.layoutManager = LinearLayoutManager(requireContext())
                    aepsDailyEarnAdapter = AepsDailyEarnAdapter(recycler.context, aepsDailyEarnModel)
                    recycler.findViewById<RecyclerView>(R.id.recycle_aeps_daily).adapter =  aepsDailyEarnAdapter
                }


        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The summary request registers this fragment directly as listener, so its reply is never
     * filtered.
     */
    fun getAepsEarningReports(cus_id: String) {
        // The spinner is hidden when a reply arrives, or at once when there is no network.
        root.findViewById<ProgressBar>(R.id.progress_bar_aepsdaily).visibility = View.VISIBLE
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {
            val mAPIcall =
                AppApiCalls(requireContext(),"AEPS_EARNING_REPORT", this)
            mAPIcall.getAepsEarningReports(cus_id)
        } else {
            root.findViewById<ProgressBar>(R.id.progress_bar_aepsdaily).visibility = View.GONE
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {

        /**
         * Stores the message in a one-entry arguments bundle under AlarmClock.EXTRA_MESSAGE, used
         * here only as a string key; the activity passes the tab title.
         */
        fun newInstance(message: String): AepsDailyReport {
            val f = AepsDailyReport()
            val bdl = Bundle(1)
            bdl.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.arguments = bdl
            return f
        }
    }

    override  fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == AEPS_EARNING_REPORTS_DAILY){
            // A reply that arrives after the view is gone is dropped here, before any root or
            // requireView lookup.
            if (view == null) return
            root.findViewById<ProgressBar>(R.id.progress_bar_aepsdaily).visibility = View.GONE
            Log.e("AEPS_EARNING_DAILY", result)
            val jsonObject =  JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Any status text containing lowercase true counts as success; otherwise the reply's
            // result field is shown as a toast.
            if (status.contains("true")){
                root.findViewById<ProgressBar>(R.id.progress_bar_aepsdaily).visibility = View.INVISIBLE
                val cast: JSONArray = jsonObject.getJSONArray("result")
                // Cleared in place, not replaced, because the bound adapter holds this object.
                // Thanks to the identity check in aepsDailyReportList, this is the list the latest
                // Go created.
                aepsDailyEarnModel.clear()
                val len = cast.length()
                for (j in 0 until len) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(j)
                    val aepsDailyEarnModellist = Gson().fromJson(notifyObjJson.toString(), AepsDailyEarnModel::class.java)
                    aepsDailyEarnModel.add(aepsDailyEarnModellist)
                }
                // The current adapter is notified, and then a new adapter over the same list is
                // bound, so the rows show either way. The !! needs an adapter already set on the
                // recycler.
                requireView().findViewById<RecyclerView>(R.id.recycle_aeps_daily).adapter!!.notifyDataSetChanged()
                var recycler: RecyclerView =  requireView().findViewById(R.id.recycle_aeps_daily)
                recycler.layoutManager = LinearLayoutManager(requireContext())
                 aepsDailyEarnAdapter = AepsDailyEarnAdapter(recycler.context, aepsDailyEarnModel)
                recycler.findViewById<RecyclerView>(R.id.recycle_aeps_daily).adapter =  aepsDailyEarnAdapter
            }else{
                Toast.makeText(context, jsonObject.getString("result").toString(),
                    Toast.LENGTH_SHORT).show()
            }
        }
        // Summary reply: result is an object with four arrays, each holding its total in the first
        // element under cnt, amt, comm or charge.
        if (flag == "AEPS_EARNING_REPORT"){
            root.findViewById<ProgressBar>(R.id.progress_bar_aepsdaily).visibility = View.GONE
            Log.e("AEPS_EARNING_DAILY", result)
            val jsonObject =  JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")){
                val cast: JSONObject = jsonObject.getJSONObject("result")
                val todayTransactions = cast.getJSONArray("todayTransactions")
                // getJSONObject(0) throws JSONException if the array is empty.
                val cnt = todayTransactions.getJSONObject(0).getString("cnt")
                val todayBusiness = cast.getJSONArray("todayBusiness")
                val amt = todayBusiness.getJSONObject(0).getString("amt")
                val todaycommission = cast.getJSONArray("todaycommission")
                val comm = todaycommission.getJSONObject(0).getString("comm")
                val todaycharge = cast.getJSONArray("todaycharge")
                Log.d("todaycharge",todaycharge.toString())
                val todaychargeObject = todaycharge.getJSONObject(0)
                Log.d("todaychargeObject",todaychargeObject.toString())

                val charge = todaychargeObject.getString("charge")
                Log.d("charge",charge.toString())



                // org.json's getString turns a JSON null into the text null, which is matched here
                // without regard to case and shown as 0.
                if(cnt.equals("null",true))
                {
                    root.findViewById<TextView>(R.id.earn_trans_bal).setText("0")

                }
                else{
                    // A count such as 12.0 parses to 12.0, and toLong drops the fraction, so 12 is
                    // shown.
                    val cntDouble = cnt.toDouble()
                    // The count is a whole number. The amounts below get three decimals, and
                    // String.format uses the default locale, so their separator follows the device.
                    val formattedCnt = cntDouble.toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal).setText(""+formattedCnt)
                }
                if(amt.equals("null",true))
                {
                    root.findViewById<TextView>(R.id.earn_buss_bal).setText("₹ 0")

                }
                else{
                    val amtDouble = amt.toDouble()
                    val formattedCnt = String.format("%.3f", amtDouble)
                    root.findViewById<TextView>(R.id.earn_buss_bal).setText("₹ "+formattedCnt)
                }
                if(comm.equals("null",true))
                {
                    root.findViewById<TextView>(R.id.earn_commis_bal).setText("₹ 0")

                }
                else{
                    val commDouble = comm.toDouble()
                    val formattedCnt = String.format("%.3f", commDouble)
                    root.findViewById<TextView>(R.id.earn_commis_bal).setText("₹ "+formattedCnt)
                }
                if(charge.equals("null",true))
                {
                    root.findViewById<TextView>(R.id.Aeps_r).setText("₹ 0")

                }
                else{
                    val chargeDouble = charge.toDouble()
                    val formattedCnt = String.format("%.3f", chargeDouble)
                    root.findViewById<TextView>(R.id.Aeps_r).setText("₹ "+formattedCnt)
                }

            }
        }
    }
}
