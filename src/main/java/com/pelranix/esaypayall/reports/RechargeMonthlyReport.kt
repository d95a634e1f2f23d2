/*
 * Shows a recharge earnings summary and a list of earnings for a chosen date range for the stored
 * customer. When the view is created, the fragment rebuilds the user from preferences, requests
 * the summary, and wires two date pickers and a Go button. Go checks the range, swaps in a fresh
 * empty list, requests entries with yyyy-MM-dd dates, and binds an adapter over that list. Both
 * replies come back through onAPICallCompleteListner, which routes them by flag string. List
 * replies reach it only if they belong to the latest Go, and are then appended to the shared list
 * and rebound.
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
import com.pelranix.esaypayall.adapters_recyclerview.RechargeMonthlyReportAdapter
import com.pelranix.esaypayall.model.RechargeMonthlyReportModel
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
 * Acts as the listener for the summary request. List requests use a wrapper listener that forwards
 * back into the same callback.
 */
class RechargeMonthlyReport : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set in onCreateView. Every later view lookup goes through it, so nothing here may run before
     * the view is inflated.
     */
    lateinit var root: View
    /**
     * Replaced with a new list on each valid Go and appended to by the list reply. Its identity is
     * what ties a reply to the Go that asked for it.
     */
    var rechargeMonthlyReportModel = ArrayList<RechargeMonthlyReportModel>()
    /**
     * Only cus_id is used, for both requests.
     */
    lateinit var userModel: UserModel
    /**
     * Flag strings passed to AppApiCalls and compared in onAPICallCompleteListner to tell the two
     * replies apart.
     */
    private val RECHARGE_EARNING_REPORTS: String = "RECHARGE_EARNING_REPORTS"
    private val RECHARGE_MONTHLY_EARNING_LIST: String = "RECHARGE_MONTHLY_EARNING_LIST"
    lateinit var rechargeMonthlyReportAdapter: RechargeMonthlyReportAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, so the fragment's host does the attaching.
        root = inflater.inflate(R.layout.fragment_recharge_monthly_earnreports, container, false)

        val gson = Gson()
        // Reads the user JSON saved under the key "userModel". cus_id below depends on it.
        var json: String = AppPrefs.getStringPref("userModel", this.requireContext())
        userModel = gson.fromJson(json, UserModel::class.java)

        // The summary is requested once per view creation, before any date is picked.
        RechargeDailyEarning(userModel.cus_id)

        root.findViewById<TextView>(R.id.tvSelectFromDate_rechargeM)
            .setOnClickListener { view ->
                FromdatePicker()
            }

        root.findViewById<TextView>(R.id.tvSelectToDate_rechargeM)
            .setOnClickListener { view ->
                TodatePicker()
            }

        // Reads whatever text both date fields show when Go is pressed. If a date was never
        // picked, compareTwoDates handles the parse failure.
        root.findViewById<Button>(R.id.btnGo_rechargeM).setOnClickListener { view ->
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_rechargeM).text.toString(),
                requireView().findViewById<TextView>(R.id.tvSelectToDate_rechargeM).text.toString()
            )
        }

        return root
    }

    /**
     * Opens a picker on today's date and writes the chosen date into the From field.
     */
    fun FromdatePicker() {
        // Get Current Date
        val c: Calendar = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dpd = DatePickerDialog(
            requireContext(),
            { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                // The picker's month is zero-based, hence the +1. For example, 5 March 2024
                // arrives as mMonth 2 and is written unpadded as "5/3/2024".
                val date = "" + mDay + "/" + (mmMonth) + "/" + mYear
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_rechargeM).text = date
            },
            year,
            month,
            day
        )
        dpd.show()
    }

    /**
     * Same as FromdatePicker, but writes into the To field.
     */
    fun TodatePicker() {

        // Get Current Date
        val c: Calendar = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val dpd = DatePickerDialog(
            requireContext(),
            { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                val date = "" + mDay + "/" + (mmMonth) + "/" + mYear
                requireView().findViewById<TextView>(R.id.tvSelectToDate_rechargeM).text = date
            },
            year,
            month,
            day
        )

        dpd.show()

    }


    companion object {

        /**
         * Builds the fragment with the message stored in its arguments under
         * AlarmClock.EXTRA_MESSAGE.
         */
        fun newInstance(message: String): RechargeMonthlyReport {
            val f = RechargeMonthlyReport()
            val bdl = Bundle(1)
            bdl.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.arguments = bdl
            return f
        }
    }

    /**
     * Both fields are parsed as dd/MM/yyyy, which also accepts the picker's unpadded "5/3/2024".
     * Text that does not parse is caught below, and a toast asks for both dates. With a To date
     * earlier than From, Go does nothing.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val firstDate = Date()
        val secondDate = Date()
        try {
            val convertedDate = dateFormat.parse(date)
            val convertedDate2 = dateFormat.parse(dateafter)
            // Equal dates pass too, so a one-day range such as 5/3/2024 to 5/3/2024 is fetched.
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate) {
                // The new list must exist before the request, because RechargeWeeklyEarningList
                // captures it to recognise its own reply.
                rechargeMonthlyReportModel = ArrayList()
                // Both dates are passed through convertDateFormat from dd/MM/yyyy to the
                // yyyy-MM-dd pattern used in the request.
                RechargeWeeklyEarningList(
                    userModel.cus_id,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date).toString(),
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", dateafter)
                        .toString()
                )
                val recyclerView = root.findViewById<RecyclerView>(R.id.recycle_rechargeM)
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                // The adapter is bound to the new, still empty list. The reply fills that same
                // list in place.
                rechargeMonthlyReportAdapter =
                    RechargeMonthlyReportAdapter(recyclerView.context, rechargeMonthlyReportModel)
                root.findViewById<RecyclerView>(R.id.recycle_rechargeM).adapter =
                    rechargeMonthlyReportAdapter
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sends the date-range request under RECHARGE_MONTHLY_EARNING_LIST. Without a network it only
     * shows a toast.
     */
    private fun RechargeWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        val appCommonMethods = AppCommonMethods(requireContext())
        if (appCommonMethods.isNetworkAvailable) {
            // For example, Go is pressed twice, creating list A and then list B. The reply for A
            // then finds target A !== B and is ignored, so the older range's rows never mix into
            // B.
            val target = rechargeMonthlyReportModel
            val appApiCalls = AppApiCalls(
                requireContext(),
                RECHARGE_MONTHLY_EARNING_LIST,
                object : AppApiCalls.OnAPICallCompleteListener {
                    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                        // Only the response for the list bound by the latest Go is applied.
                        if (target === rechargeMonthlyReportModel) {
                            this@RechargeMonthlyReport.onAPICallCompleteListner(item, flag, result)
                        }
                    }
                }
            )
            appApiCalls.RechargeMonthlyEarningList(cus_id, fromDate, toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the summary request with this fragment as listener. Without a network it only shows a
     * toast.
     */
    private fun RechargeDailyEarning(cus_id: String) {
        val appCommonMethods = AppCommonMethods(requireContext())
        if (appCommonMethods.isNetworkAvailable) {
            val appApiCalls = AppApiCalls(requireContext(), RECHARGE_EARNING_REPORTS, this)
            appApiCalls.RechargeDailyEarning(cus_id)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Both flags are checked independently. A reply with any other flag is ignored.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == RECHARGE_EARNING_REPORTS) {
            Log.e("RECHARGE_EARNING_", result)
            val mainObject = JSONObject(result)
            var status = mainObject.getString("status")
            Log.e("status", status)
            // A substring check, so any status text containing "true" counts as success. Otherwise
            // nothing on screen changes.
            if (status.contains("true")) {
                val object1 = mainObject.getJSONObject("result")
                val jsonArray = object1.getJSONArray("monthlyTransactions")
                // Each array must hold at least one entry, and only the first is read.
                val jsonArrayObj0 = jsonArray.getJSONObject(0)
                val cnt = jsonArrayObj0.getString("cnt")

                val jsonArray2 = object1.getJSONArray("monthlyBusiness")
                val jsonArray2obj0 = jsonArray2.getJSONObject(0)
                val amt = jsonArray2obj0.getString("amt")
                val comm = jsonArray2obj0.getString("comm")

                // The server sends the text "null" when there is no data, and that is shown as 0.
                // Otherwise the count shows as a whole number, e.g. "12", and the amounts get
                // three decimals, e.g. amt "150.5" as "₹ 150.500". The format uses the default
                // locale, so the separator may be a comma.
                if (cnt.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_trans_bal_rechargeM).text =
                        "" + "0"
                } else {
                    // The count is parsed as a double and truncated, so "12.0" shows as 12.
                    var text1 = cnt.toDouble().toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_rechargeM).text =
                        "" + text1
                }
                if (amt.equals("null", ignoreCase = true)) {
                    // A missing amount shows as "₹ 0 " with a trailing space. Commission below
                    // uses the same form.
                    root.findViewById<TextView>(R.id.earn_buss_bal_rechargeM).text =
                        "₹ " + "0" + " "
                } else {
                    val decimal = 3
                    val text1 = String.format("%." + decimal + "f", amt.toDouble())
                    root.findViewById<TextView>(R.id.earn_buss_bal_rechargeM).text =
                        "₹ " + text1
                }
                if (comm.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_commis_bal_rechargeM).text =
                        "₹ " + "0" + " "
                } else {
                    val decimal = 3
                    val text1 = String.format("%." + decimal + "f", comm.toDouble())
                    root.findViewById<TextView>(R.id.earn_commis_bal_rechargeM).text =
                        "₹ " + text1
                }
            }
        }
        if (flag == RECHARGE_MONTHLY_EARNING_LIST) {
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            Log.e("RECHARGE_MONTHLY_EARN", result)
            val mainObject = JSONObject(result)
            var status = mainObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val jsonArray = mainObject.getJSONArray("result")
                val size = jsonArray.length()
                var i: Int = 0
                // Each result object is turned into a RechargeMonthlyReportModel by Gson and
                // appended in server order. The list is never cleared here; only a new Go starts
                // it empty.
                while (i < size) {
                    val notifyObjJson = jsonArray.getJSONObject(i)
                    val rechargeMonthlyEarnModellist = Gson().fromJson(
                        notifyObjJson.toString(),
                        RechargeMonthlyReportModel::class.java
                    )
                    rechargeMonthlyReportModel.add(rechargeMonthlyEarnModellist)
                    i += 1
                }
                // Notifies the adapter bound by the latest Go, then binds a fresh layout manager
                // and a new adapter over the same, now filled list.
                root.findViewById<RecyclerView>(R.id.recycle_rechargeM).adapter!!.notifyDataSetChanged()
                val recyclerView = root.findViewById<RecyclerView>(R.id.recycle_rechargeM)
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                rechargeMonthlyReportAdapter =
                    RechargeMonthlyReportAdapter(recyclerView.context, rechargeMonthlyReportModel)
                root.findViewById<RecyclerView>(R.id.recycle_rechargeM).adapter =
                    rechargeMonthlyReportAdapter
            }
        }
    }
}
