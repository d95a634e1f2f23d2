/*
 * Shows a recharge earnings report: today's totals load as soon as the view is built, and a list
 * of daily entries loads for a date range the user picks. Two date pickers write the chosen days
 * into the from and to labels. The Go button parses both labels, and only when the end is on or
 * after the start does it put in a fresh list, request that range and bind a new adapter to that
 * list. Both API replies come back through onAPICallCompleteListner, told apart by their flag
 * strings, and the list reply fills the shared list field in place. A list reply whose list has
 * since been replaced is dropped.
 */
package com.pelranix.esaypayall.reports

import android.app.DatePickerDialog
import android.os.Bundle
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
import com.pelranix.esaypayall.adapters_recyclerview.RechargeDailyReportAdapter
import com.pelranix.esaypayall.model.RechargeDailyReportModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class RechargeDailyReport : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * The inflated layout, set first in onCreateView; every view lookup, including those in both
     * reply handlers, goes through it.
     */
    lateinit var root: View
    lateinit var userModel: UserModel
    lateinit var rechargeDailyReportAdapter: RechargeDailyReportAdapter
    /**
     * Rows of the daily list. Each search replaces this with a new list rather than clearing it,
     * because the reply filter in RechargeDailyEarningList tells searches apart by the identity of
     * this list.
     */
    var rechargeDailyReportModel: ArrayList<RechargeDailyReportModel> = ArrayList()
    /**
     * Flag strings that tag each AppApiCalls request; onAPICallCompleteListner chooses its branch
     * by comparing the flag it gets back against these.
     */
    private val RECHARGE_EARNING_REPORTS = "RECHARGE_EARNING_REPORTS"
    private val RECHARGE_DAILY_EARNING_LIST = "RECHARGE_DAILY_EARNING_LIST"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_recharge_daily_earnreports, container, false)
        val gson = Gson()
        // The saved user is read back from the JSON string stored under "userModel"; its cus_id
        // keys both API requests.
        var json: String? = AppPrefs.getStringPref("userModel", requireContext())
        userModel = gson.fromJson(json, UserModel::class.java)
        // Today's totals are requested once per view creation, before any date is chosen.
        RechargeDailyEarning(userModel.cus_id)
        root.findViewById<TextView>(R.id.tvSelectFromDate_recharge).setOnClickListener() {
            FromdatePicker()
        }
        root.findViewById<TextView>(R.id.tvSelectToDate_recharge).setOnClickListener() {
            TodatePicker()
        }
        root.findViewById<Button>(R.id.btnGo_recharge).setOnClickListener() {
            // The labels hold whatever the layout sets until a date is picked. Text that does not
            // parse as dd/MM/yyyy ends in the ParseException catch, which asks for both dates.
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_recharge).text.toString(),
                requireView().findViewById<TextView>(R.id.tvSelectToDate_recharge).text.toString()
            )
        }

        return root
    }

    /**
     * Opens a date picker that starts on today's date and writes the chosen day to the from label.
     */
    fun FromdatePicker() {
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)
        val dpd: DatePickerDialog = DatePickerDialog(requireContext(),
            { view, mYear, mMonth, mDay ->
                // Display Selected date in TextView
                val mmMonth = mMonth + 1
                // DatePickerDialog months are zero-based, hence the +1. Day and month are not
                // zero-padded, so 5 March 2024 becomes "5/3/2024", which the dd/MM/yyyy parser in
                // compareTwoDates still reads.
                val date: String = "$mDay/$mmMonth/$mYear"
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_recharge).setText(date)
            }, year, month, day
        )
        dpd.show()
    }

    /**
     * Same as FromdatePicker, but writes to the to label.
     */
    fun TodatePicker() {
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)
        val dpd: DatePickerDialog = DatePickerDialog(requireContext(),
            { view, mYear, mMonth, mDay ->
                // Display Selected date in TextView
                val mmMonth = mMonth + 1
                val date: String = "$mDay/$mmMonth/$mYear"
                requireView().findViewById<TextView>(R.id.tvSelectToDate_recharge).setText(date)
            }, year, month, day
        )
        dpd.show()
    }

    /**
     * Parses both label texts and runs the list search only when dateafter is the same day as date
     * or later; when it is earlier nothing happens and no message is shown.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        val strDate: Date
        val enteredDate: Date
        try {
            strDate = sdf.parse(date)
            enteredDate = sdf.parse(dateafter)

            // Example: from 1/3/2024 to 1/3/2024 are equal, so the one-day range is searched; from
            // 1/3/2024 to 28/2/2024 fails both tests and does nothing.
            if (enteredDate.after(strDate) || enteredDate == strDate) {
                // A new list, not a cleared one, so a reply still pending for an earlier search no
                // longer matches its captured list and is ignored.
                rechargeDailyReportModel = ArrayList()
                RechargeDailyEarningList(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", dateafter)
                        .toString()
                )
                root.findViewById<RecyclerView>(R.id.recycle_recharge).layoutManager =
                    LinearLayoutManager(requireContext())
                // The new adapter wraps the same list object the request captured, so rows the
                // reply appends to that list are the ones this adapter shows.
                rechargeDailyReportAdapter =
                    RechargeDailyReportAdapter(
                        root.findViewById<RecyclerView>(R.id.recycle_recharge).context,
                        rechargeDailyReportModel
                    )
                root.findViewById<RecyclerView>(R.id.recycle_recharge).adapter =
                    rechargeDailyReportAdapter
            }

        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }
    }

    private fun RechargeDailyEarningList(cus_id: String, fromDate: String, toDate: String) {
        // Without a network only a toast is shown, and the list set up by compareTwoDates stays
        // empty.
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            // Captures the list that is current when the request starts; the wrapper listener
            // compares it by reference with whatever list is current when the reply arrives.
            val requestList = rechargeDailyReportModel
            val mAPIcall =
                AppApiCalls(requireContext(), RECHARGE_DAILY_EARNING_LIST,
                    object : AppApiCalls.OnAPICallCompleteListener {
                        override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                            // Only the reply for the latest search fills the list.
                            if (requestList === rechargeDailyReportModel) {
                                // Forwarding to the fragment's own handler keeps a single parsing
                                // path for both kinds of reply.
                                this@RechargeDailyReport.onAPICallCompleteListner(item, flag, result)
                            }
                        }
                    })
            mAPIcall.RechargeDailyEarningList(cus_id, fromDate, toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun RechargeDailyEarning(cus_id: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            // The fragment itself is the listener here, with no stale-reply filter; in this class
            // the request is sent only from onCreateView.
            val mAPIcall =
                AppApiCalls(requireContext(), RECHARGE_EARNING_REPORTS, this)
            mAPIcall.RechargeDailyEarning(cus_id)

        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Handles both replies by flag. Each reply is parsed as a JSON object whose status string must
     * contain "true"; any other status leaves the screen unchanged.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == RECHARGE_EARNING_REPORTS) {
            Log.e("RECHARGE_EARNING_", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val resultObj = jsonObject.getJSONObject("result")
                // Only the first element of todayTransactions and of todayBusiness is read;
                // getJSONObject(0) throws a JSONException if either array is empty.
                val todayTransactions = resultObj.getJSONArray("todayTransactions")
                val cnt =
                    todayTransactions.getJSONObject(0).getString(
                        "cnt"
                    )
                val todayBusiness = resultObj.getJSONArray("todayBusiness")
                val todayBusinessObject =
                    todayBusiness.getJSONObject(0)
                val amt = todayBusinessObject.getString("amt")
                val comm = todayBusinessObject.getString("comm")
                if (cnt.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_trans_bal_recharge)
                        .setText("0")
                } else {
                    // Parsing as a double first lets a value like "12.0" through; toLong then
                    // drops any fraction, so "12.7" would show 12.
                    val cntDouble = cnt.toDouble()
                    // A whole number, so a count of 12 shows "12". The amounts below get three
                    // decimals; String.format uses the default locale, so the separator may be a
                    // comma.
                    var formattedCnt = cntDouble.toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_recharge)
                        .setText("" + formattedCnt + "")
                }
                if (amt.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_buss_bal_recharge).setText(
                        "\u20b9 0"
                    )
                } else {
                    val amtDouble = amt.toDouble()
                    // Example: amt "150.5" becomes "150.500" and shows as "₹ 150.500".
                    var formattedAmt = String.format("%.3f", amtDouble)
                    root.findViewById<TextView>(R.id.earn_buss_bal_recharge).setText(
                        "\u20b9 " + formattedAmt
                    )
                }

                if (comm.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_commis_bal_recharge).setText(
                        "\u20b9 0"
                    )
                } else {
                    val commDouble = comm.toDouble()
                    // Commission uses the same three-decimal format as the business amount.
                    var formattedComm = String.format("%.3f", commDouble)
                    root.findViewById<TextView>(R.id.earn_commis_bal_recharge).setText(
                        "\u20b9 " + formattedComm
                    )
                }
            }
        }
        if (flag == RECHARGE_DAILY_EARNING_LIST) {
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            Log.e("RECHARGE_DAILY_EARNING", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // Gson maps each element of the result array onto one RechargeDailyReportModel,
                // which is appended to the current list.
                val resultArray = jsonObject.getJSONArray("result")
                var notifyObjJson: JSONObject
                val notifyArrayLength = resultArray.length()
                for (index in 0 until notifyArrayLength) {
                    notifyObjJson = resultArray.getJSONObject(index)
                    val rechargeDailyEarnModellist: RechargeDailyReportModel =
                        Gson().fromJson(
                            notifyObjJson.toString(),
                            RechargeDailyReportModel::class.java
                        )
                    rechargeDailyReportModel.add(rechargeDailyEarnModellist)
                }
                // The adapter set in compareTwoDates wraps this same list, so this refresh shows
                // the new rows; afterwards a fresh adapter over the same list is put in its place.
                root.findViewById<RecyclerView>(R.id.recycle_recharge).adapter!!.notifyDataSetChanged()
                root.findViewById<RecyclerView>(R.id.recycle_recharge).layoutManager =
                    LinearLayoutManager(requireContext())
                rechargeDailyReportAdapter =
                    RechargeDailyReportAdapter(
                        root.findViewById<RecyclerView>(R.id.recycle_recharge).context,
                        rechargeDailyReportModel
                    )
                root.findViewById<RecyclerView>(R.id.recycle_recharge).adapter =
                    rechargeDailyReportAdapter
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with the tab title stored in its arguments under the alarm message
         * extra key; fragment arguments are kept when the system recreates the fragment.
         */
        fun newInstance(message: String): RechargeDailyReport {
            val f = RechargeDailyReport()
            val bundle = Bundle(1)
            bundle.putString("android.intent.extra.alarm.MESSAGE", message)
            f.arguments = bundle
            return f
        }
    }
}
