/*
 * Shows a user's AEPS earnings. When the view is created, it reads the saved user JSON and asks
 * the server for summary totals. It also lets the user pick a date range whose rows fill a list.
 * Both requests go through AppApiCalls, and replies return to onAPICallCompleteListner, which
 * branches on the flag string each call was created with. The summary reply fills four TextViews.
 * The list reply appends into aepsMonthlyEarnModel, which compareTwoDates replaces with a fresh
 * list before each search. Dates appear on screen as d/M/yyyy and are reformatted to yyyy-MM-dd
 * before sending.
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
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.AepsMonthlyEarnAdapter
import com.pelranix.esaypayall.model.AepsMonthlyEarnModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Acts as the listener for the summary request itself. The list request goes through a wrapper
 * listener that forwards here only for the latest search.
 */
class AepsMonthlyReports : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var root: View
    /**
     * Holds the rows of the current date-range search. Each valid search replaces it with a new
     * list object, and the list reply appends to whichever object is current.
     */
    var aepsMonthlyEarnModel: ArrayList<AepsMonthlyEarnModel> = arrayListOf()
    /**
     * Flag strings passed to AppApiCalls and handed back to the callback, which compares them
     * case-sensitively to pick its branch.
     */
    private val AEPS_EARNING_REPORTS_DAILY = "AEPS_EARNING_REPORTS_DAILY"
    private val AEPS_MONTHLY_EARNING_LIST = "AEPS_MONTHLY_EARNING_LIST"
    lateinit var userModel: UserModel
    lateinit var aepsMonthlyEarnAdapter: AepsMonthlyEarnAdapter

    companion object {
        /**
         * Stores message in the fragment's arguments under the AlarmClock.EXTRA_MESSAGE key.
         */
        fun newInstance(message: String): AepsMonthlyReports {
            val f = AepsMonthlyReports()
            val bdl = Bundle(1)
            bdl.putString(AlarmClock.EXTRA_MESSAGE, message)
            //set Fragmentclass Arguments
            f.setArguments(bdl)
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root =
            inflater.inflate(R.layout.fragment_aeps_monthly_reports, container, false)


        val gson = Gson()
        val json = AppPrefs.getStringPref(
            "userModel",
            requireContext()
        )
        // userModel must be set here before any request, because both requests send its cus_id. It
        // is parsed from the JSON saved under the "userModel" preference.
        userModel = gson.fromJson(json, UserModel::class.java)

        // Summary totals are requested once per view creation, with no date range.
        AepsDailyEarning(userModel.cus_id)


        root.findViewById<TextView>(R.id.tvSelectFromDate_aepsMonthly).setOnClickListener {
            FromdatePicker()

        }

        root.findViewById<TextView>(R.id.tvSelectToDate_aepsMonthly).setOnClickListener {
            TodatePicker()

        }



        root.findViewById<Button>(R.id.btnGo_aepsMonthly).setOnClickListener {


            // Text not in d/M/yyyy form throws ParseException, which is caught in compareTwoDates,
            // so no request is made and a toast asks for both dates.
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_aepsMonthly).text.toString(),
                requireView().findViewById<TextView>(R.id.tvSelectToDate_aepsMonthly).text.toString()
            )


        }




        return root
    }

    /**
     * Opens a picker at today's date and writes the choice without zero padding. DatePickerDialog
     * months are 0-based, hence the +1: mDay 5 and mMonth 2 become "5/3/" followed by the year.
     */
    fun FromdatePicker()
    {

        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        val dpd = DatePickerDialog(
            requireContext(),
            { view, mYear, mMonth, mDay ->
                val date = """$mDay/${mMonth+1}/$mYear"""



                requireView().findViewById<TextView>(R.id.tvSelectFromDate_aepsMonthly).text = date


            },
            year,
            month,
            day,
        )
        dpd.show()
    }

    /**
     * Works like FromdatePicker but fills the end-date field instead.
     */
    fun TodatePicker()
    {

        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        val dpd = DatePickerDialog(
            requireContext(),
            { view, mYear, mMonth, mDay ->
                val date = """$mDay/${mMonth+1}/$mYear"""



                requireView().findViewById<TextView>(R.id.tvSelectToDate_aepsMonthly).text = date


            },
            year,
            month,
            day,
        )
        dpd.show()
    }

    /**
     * date is the start and dateafter the end, both as shown on screen. Unpadded text such as
     * "5/3/..." still parses against dd/MM/yyyy because each number is followed by a slash.
     */
    fun compareTwoDates(date: String, dateafter: String){


        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        var date1 = Date()
        var date2 = Date()
        try {
            date1 = dateFormat.parse(date)
            date2 = dateFormat.parse(dateafter);
            // Equal dates count as a valid one-day range. If the end is before the start, nothing
            // is requested and no message is shown.
            if (date2.after(date1) || date2 == date1){


                // A new list object is made before the request. Any reply still pending for an
                // older search then fails the identity check in AepsMonthlyEarningList and is
                // dropped.
                aepsMonthlyEarnModel = java.util.ArrayList<AepsMonthlyEarnModel>()
                // Both dates are reformatted from the on-screen pattern to yyyy-MM-dd for the
                // request.
                AepsMonthlyEarningList(userModel.cus_id,AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",dateafter).toString())



                // The RecyclerView is bound at once to an adapter over the new, still empty list,
                // so the previous search's rows are no longer shown.
                requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).layoutManager = LinearLayoutManager(requireContext())
                aepsMonthlyEarnAdapter = AepsMonthlyEarnAdapter(requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).context,aepsMonthlyEarnModel)
                requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).apply{
                    findViewById<RecyclerView>(R.id.recycle_aeps_monthly).adapter = aepsMonthlyEarnAdapter
                }








            }
        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }



    }

    /**
     * Takes dates already in yyyy-MM-dd.
     */
    private fun AepsMonthlyEarningList(cus_id : String,fromDate: String,toDate: String) {

        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            // The wrapper compares by identity (===), so a reply goes stale once a newer search
            // has replaced the list, even if both lists hold the same rows.
            val requestList = aepsMonthlyEarnModel
            var mAPIcall = AppApiCalls(
                requireContext(),
                AEPS_MONTHLY_EARNING_LIST,
                object : AppApiCalls.OnAPICallCompleteListener {
                    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                        // Only the reply for the latest search fills the current list.
                        if (requestList === aepsMonthlyEarnModel) this@AepsMonthlyReports.onAPICallCompleteListner(item, flag, result)
                    }
                }
            )
            mAPIcall.AepsMonthlyEarningList(cus_id,fromDate,toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }


    }

    /**
     * The reply reaches onAPICallCompleteListner directly, with the AEPS_EARNING_REPORTS_DAILY
     * flag.
     */
    private fun AepsDailyEarning(cus_id : String) {

        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {

            var mAPIcall = AppApiCalls(
                requireContext(),
                AEPS_EARNING_REPORTS_DAILY,
                this
            )
            mAPIcall.getAepsEarningReports(cus_id)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }


    }


    /**
     * Both flag checks run in turn. A flag matching neither does nothing, and a null flag matches
     * neither.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals(AEPS_EARNING_REPORTS_DAILY, false)) {
            Log.e("AEPS_EARNING_DAILY", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // Any status string containing "true" counts as success. Otherwise the four summary
            // fields keep their previous text.
            if (status.contains("true")) {
                val cast = jsonObject.getJSONObject("result")


                // Each total is read from the first object of its array; any further elements are
                // ignored.
                val monthlyTransactions = cast.getJSONArray("monthlyTransactions")
                val monthlyTransactionsObject = monthlyTransactions.getJSONObject(0)
                val monthlyTransactionsCnt = monthlyTransactionsObject.getString("cnt")


                val monthlyBusiness = cast.getJSONArray("monthlyBusiness")
                val monthlyBusinessObject = monthlyBusiness.getJSONObject(0)
                val amt = monthlyBusinessObject.getString("amt")


                val monthlycommission = cast.getJSONArray("monthlycommission")
                val monthlycommissionObject = monthlycommission.getJSONObject(0)
                val comm = monthlycommissionObject.getString("comm")

                val monthlycharge = cast.getJSONArray("monthlycharge")
                val monthlychargeObject = monthlycharge.getJSONObject(0)
                val charge = monthlychargeObject.getString("charge")


                if (monthlyTransactionsCnt.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_trans_bal_month).text = "0"

                }
                else{
                    val db = monthlyTransactionsCnt.toDouble()
                    // The count is a whole number, so "12" shows as "12". The amounts below get
                    // three decimals, e.g. 1250.5 shows as "1250.500".
                    val distAmt = db.toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_month).text = "" + distAmt

                }
                if (amt.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_buss_bal_month).text = "₹ 0"

                }
                else{
                    val db = amt.toDouble()
                    // String.format uses the device's default locale, so the decimal separator can
                    // be a comma on some devices.
                    val distAmt = String.format("%.3f", db)
                    root.findViewById<TextView>(R.id.earn_buss_bal_month).text = "₹ " + distAmt

                }
                if (comm.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_commis_bal_month).text = "₹ 0"

                }
                else{
                    val db = comm.toDouble()
                    val distAmt = String.format("%.3f", db)
                    root.findViewById<TextView>(R.id.earn_commis_bal_month).text = "₹ " + distAmt

                }
                if (charge.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_charge_bal_month).text = "₹ 0"

                }
                else{
                    val db = charge.toDouble()
                    val distAmt = String.format("%.3f", db)
                    root.findViewById<TextView>(R.id.earn_charge_bal_month).text = "₹ " + distAmt

                }





            }
        }

        if (flag.equals(AEPS_MONTHLY_EARNING_LIST, false)) {
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            // Rows are appended to the current list, which compareTwoDates emptied by replacing
            // it. A second reply for the same list would add its rows again.
            Log.e("AEPS_MONTHLY_LIST", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val cast = jsonObject.getJSONArray("result")

                for (i in 0 until cast.length()) {

                    val notifyObjJson = cast.getJSONObject(i)
                    // Each array element is mapped onto AepsMonthlyEarnModel by Gson, matching
                    // JSON keys to field names.
                    val aepsMonthEarnModellist = Gson().fromJson(
                        notifyObjJson.toString(),
                        AepsMonthlyEarnModel::class.java
                    )
                    aepsMonthlyEarnModel.add(aepsMonthEarnModellist)
                }


                requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).adapter!!.notifyDataSetChanged()

                requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).layoutManager = LinearLayoutManager(requireContext())
                // A fresh adapter is then set over the same filled list, so the rows appear
                // whether or not the adapter set in compareTwoDates is still bound.
                aepsMonthlyEarnAdapter = AepsMonthlyEarnAdapter(requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).context,aepsMonthlyEarnModel)
                requireView().findViewById<RecyclerView>(R.id.recycle_aeps_monthly).apply{
                    findViewById<RecyclerView>(R.id.recycle_aeps_monthly).adapter = aepsMonthlyEarnAdapter
                }










            }
            else{
                // On failure, the server's "result" value is shown as the message.
                Toast.makeText(context, jsonObject.getString("result").toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
