/*
 * Shows a user's DMT earnings. On creation it requests today's totals and fills four summary
 * fields, and the Go button requests per-day rows for the range picked in the two date fields.
 * Both requests report to onAPICallCompleteListner, which tells them apart by the flag string
 * given to AppApiCalls. The user is read from the JSON stored under "userModel" in AppPrefs, and
 * its cus_id goes with every request. Each valid range gets a new list shared by its request and a
 * new adapter, so responses fill exactly the rows on screen.
 */
package com.pelranix.esaypayall.reports

import android.annotation.SuppressLint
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
import com.pelranix.esaypayall.adapters_recyclerview.DMTDailyEarnAdapter
import com.pelranix.esaypayall.model.DMTDailyEarnModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class DmtDailyReport : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var root: View
    lateinit var userModel: UserModel
    /**
     * Backing list for the row adapter. compareTwoDates replaces it with a new empty list for each
     * range, and the list response only appends, so that replacement is what clears old rows.
     */
    var dmtDailyEarnModel: ArrayList<DMTDailyEarnModel> = ArrayList()

    /**
     * Flag values sent with each request and handed back in the callback, used to route a response
     * to the summary or the list handler.
     */
    private val DMT_EARNING_REPORTS = "DMT_EARNING_REPORTS"
    private val DMT_DAILY_EARNING_LIST = "DMT_DAILY_EARNING_LIST"

    lateinit var dmtDailyEarnAdapter: DMTDailyEarnAdapter

    companion object {
        /**
         * Stores the message in the fragment's arguments under the AlarmClock.EXTRA_MESSAGE key.
         */
        fun newInstance(message: String): DmtDailyReport {
            val f = DmtDailyReport()
            val bdl = Bundle(1)
            bdl.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.setArguments(bdl)
            return f
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        root = inflater.inflate(R.layout.fragment_dmt_daily_earnreports, container, false)

        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", requireContext())
        // The screen needs a user saved under "userModel"; its cus_id identifies the user in both
        // requests.
        userModel = gson.fromJson(json, UserModel::class.java)

        // The summary request starts as soon as the view is built, before any date is chosen.
        DmtDailyEarning(userModel.cus_id)

        root.findViewById<TextView>(R.id.tvSelectFromDate_dmt).setOnClickListener {
            FromdatePicker()
        }

        root.findViewById<TextView>(R.id.tvSelectToDate_dmt).setOnClickListener {
            TodatePicker()
        }

        root.findViewById<Button>(R.id.btnGo_dmt).setOnClickListener {

            // If either text is not a parsable date, compareTwoDates shows a toast instead of
            // sending a request.
            compareTwoDates(requireView()?.findViewById<TextView>(R.id.tvSelectFromDate_dmt)?.text.toString(),
                requireView()?.findViewById<TextView>(R.id.tvSelectToDate_dmt)?.text.toString())
        }

        return root
    }

    /**
     * Opens a picker set to today and writes the choice into the from field as day/month/year
     * without zero padding.
     */
    fun FromdatePicker(){

        // Get Current Date
        val c = Calendar.getInstance()

        var mYear = c.get(Calendar.YEAR)
        var mMonth = c.get(Calendar.MONTH)
        var mDay = c.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(requireContext(),
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> // set day of month , month and year value in the edit text

                val mmMonth = monthOfYear+1
                // DatePickerDialog months start at 0, hence the +1, so dayOfMonth 5 with
                // monthOfYear 2 gives "5/3/" followed by the year.
                var date: String? = dayOfMonth.toString() + "/" + mmMonth + "/" + year
                requireView()?.findViewById<TextView>(R.id.tvSelectFromDate_dmt)?.setText(date)

            }, mYear, mMonth, mDay)
        dpd.show()
    }

    /**
     * Same as FromdatePicker, but it writes into the to field, which compareTwoDates reads as the
     * end of the range.
     */
    fun TodatePicker(){

        // Get Current Date
        val c = Calendar.getInstance()

        var mYear = c.get(Calendar.YEAR)
        var mMonth = c.get(Calendar.MONTH)
        var mDay = c.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(requireContext(),
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> // set day of month , month and year value in the edit text

                val mmMonth = monthOfYear+1
                var date: String? = dayOfMonth.toString() + "/" + mmMonth + "/" + year
                requireView()?.findViewById<TextView>(R.id.tvSelectToDate_dmt)?.setText(date)

            }, mYear, mMonth, mDay)
        dpd.show()
    }

    @SuppressLint("SimpleDateFormat")
    fun compareTwoDates(date: String,dateafter: String){
        var date = date
        var date_two = dateafter
        var dateFormat = SimpleDateFormat("dd/MM/yyyy")
        var convertedDate = Date()
        var convertedDate_two = Date()

        try {
            convertedDate = dateFormat.parse(date)
            convertedDate_two = dateFormat.parse(date_two)

            // A same-day range passes through equals, since both texts parse to midnight of that
            // day.
            if (convertedDate_two.after(convertedDate) || convertedDate_two.equals(convertedDate)) {

                // The fresh list comes first, so the request made next captures this instance and
                // any response for an earlier range no longer matches it.
                dmtDailyEarnModel = ArrayList()

                // Dates go from the picker form to yyyy-MM-dd before sending.
                DmtDailyEarningList(userModel.cus_id,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",date_two).toString())

                val recyclerView: RecyclerView = root.findViewById(R.id.recycle_dmt_daily)
                recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                // The adapter wraps the same list the request captured, so rows appended by the
                // response show once it is notified.
                dmtDailyEarnAdapter = DMTDailyEarnAdapter(recyclerView.context,dmtDailyEarnModel)
                root.findViewById<RecyclerView>(R.id.recycle_dmt_daily).adapter = dmtDailyEarnAdapter

            }

        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }
    }

    private fun DmtDailyEarningList(cus_id: String,fromDate: String,toDate: String) {

        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {
            // This is the list at send time; reference equality with dmtDailyEarnModel later shows
            // whether this is still the newest range.
            val requestList = dmtDailyEarnModel
            val mAPIcall = AppApiCalls(requireContext(), DMT_DAILY_EARNING_LIST, object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    // Only the response for the latest range fills the current list.
                    if (requestList === dmtDailyEarnModel) {
                        this@DmtDailyReport.onAPICallCompleteListner(item, flag, result)
                    }
                }
            })
            mAPIcall.DmtDailyEarningList(cus_id,fromDate,toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun DmtDailyEarning(cus_id: String) {

        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {
            // The fragment itself is the listener, so the summary response reaches the handler
            // with no staleness check.
            val mAPIcall = AppApiCalls(requireContext(), DMT_EARNING_REPORTS, this)
            mAPIcall.DmtDailyEarning(cus_id)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag.equals(DMT_EARNING_REPORTS)) {

            Log.e(DMT_EARNING_REPORTS,result)

            var jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")

            Log.e("status", status)

            if(status.contains("true")){

                val cast = jsonObject.getJSONObject("result")
                val todayTransactions = cast.getJSONArray("todayTransactions")
                // Totals are read from the first element of todayTransactions and of
                // todayBusiness.
                val cnt = todayTransactions.getJSONObject(0).getString("cnt")

                val todayBusiness = cast.getJSONArray("todayBusiness")
                val todayBusinessObject = todayBusiness.getJSONObject(0)
                val amt = todayBusinessObject.getString("amt")
                val comm = todayBusinessObject.getString("comm")
                val charge = todayBusinessObject.getString("charge")

                // getString returns the text "null" for a JSON null, shown here as 0. The count
                // shows as a whole number; amounts get three decimals, e.g. "12" shows as "12.000".
                if(cnt.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_trans_bal_dmt).text =  "0"
                }else{
                    // cnt passes through Double so "7.0" shows as "7"; any fraction is dropped, so
                    // "7.9" also shows as "7".
                    val formattedCnt = cnt.toDouble().toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_dmt).text =  ""+formattedCnt
                }

                if(amt.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_buss_bal_dmt).text =  "₹ 0"
                }else{
                    val formattedAmt = String.format("%.3f", amt.toDouble())
                    root.findViewById<TextView>(R.id.earn_buss_bal_dmt).text =  "₹ "+formattedAmt
                }

                if(comm.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_commis_bal_dmt).text =  "₹ 0"
                }else{
                    val formattedComm = String.format("%.3f", comm.toDouble())
                    root.findViewById<TextView>(R.id.earn_commis_bal_dmt).text =  "₹ "+formattedComm
                }

                if(charge.equals("null",true)){
                    root.findViewById<TextView>(R.id.earn_charge_bal_dmt).text =  "₹ 0"
                }else{
                    val formattedCharge = String.format("%.3f", charge.toDouble())
                    root.findViewById<TextView>(R.id.earn_charge_bal_dmt).text =  "₹ "+formattedCharge
                }
            }
        }

        if (flag.equals(DMT_DAILY_EARNING_LIST)) {

            Log.e(DMT_DAILY_EARNING_LIST,result)

            var jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")

            Log.e("status", status)

            if(status.contains("true")){

                // Each element of result becomes a DMTDailyEarnModel via Gson and is appended to
                // the current list.
                val cast = jsonObject.getJSONArray("result")

                for (i in 0 until cast.length()) {

                    var notifyObjJson = cast.getJSONObject(i)
                    val dmtDailyEarnModellist = Gson().fromJson(notifyObjJson.toString(), DMTDailyEarnModel::class.java)
                    dmtDailyEarnModel.add(dmtDailyEarnModellist)
                }
                // The adapter set in compareTwoDates wraps this same list, so notifying it redraws
                // the appended rows.
                root.findViewById<RecyclerView>(R.id.recycle_dmt_daily).adapter!!.notifyDataSetChanged()
            }
        }

    }
}
