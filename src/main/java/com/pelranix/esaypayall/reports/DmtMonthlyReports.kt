/*
 * Shows a user's DMT earnings as a fixed summary plus a list of rows for a chosen date range. When
 * the view is created it reads the saved user and requests the summary, whose reply fills four
 * text fields. Two date pickers write dates into text fields, and Go parses them, swaps in a fresh
 * list and adapter, and requests the rows for that range. Both replies arrive through
 * onAPICallCompleteListner, told apart by flag. The list field is shared state: its object
 * identity decides which range reply may append rows.
 */
package com.pelranix.esaypayall.reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.DMTMonthlyEarnAdapter
import com.pelranix.esaypayall.model.DMTMonthlyEarnModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class DmtMonthlyReports : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Recreated on every Go and again when list rows arrive, always over the current
     * dmtMonthlyEarnModel.
     */
    lateinit var dmtMonthlyEarnAdapter: DMTMonthlyEarnAdapter
    lateinit var root: View
    /**
     * Replaced by a new list on each valid Go press, so its identity marks the latest range
     * request.
     */
    var dmtMonthlyEarnModel: ArrayList<DMTMonthlyEarnModel> = ArrayList()

    /**
     * Flag for the summary request, matched in onAPICallCompleteListner.
     */
    private val DMT_EARNING_REPORTS = "DMT_EARNING_REPORTS"
    /**
     * Flag for the range-list request.
     */
    private val DMT_MONTHLY_EARNING_LIST = "DMT_MONTHLY_EARNING_LIST"

    /**
     * Set in onCreateView before any click can happen, so the Go handler can read cus_id.
     */
    lateinit var userModel: UserModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_dmt_monthly_earnreports, container, false)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", requireContext())
        // Needs the "userModel" preference to hold a UserModel saved as JSON.
        userModel = gson.fromJson(json, UserModel::class.java)

        // The summary needs no dates, so it is requested as soon as the view exists.
        DmtDailyEarning(userModel.cus_id)

        root.findViewById<TextView>(R.id.tvSelectFromDate_dmtMonth).setOnClickListener { FromdatePicker() }
        root.findViewById<TextView>(R.id.tvSelectToDate_dmtMonth).setOnClickListener { TodatePicker() }
        // The texts are read at click time, so whatever the pickers last wrote is compared.
        root.findViewById<Button>(R.id.btnGo_dmtMonth).setOnClickListener { view: View? ->
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_dmtMonth).getText()
                    .toString(),
                requireView().findViewById<TextView>(R.id.tvSelectToDate_dmtMonth).getText()
                    .toString()
            )
        }


        return root
    }

    fun FromdatePicker() {
        // Get Current Date
        val c = Calendar.getInstance()
        // The dialog opens on today's date.
        val mYear = c[Calendar.YEAR]
        val mMonth = c[Calendar.MONTH]
        val mDay = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(
            requireContext(),
            { view: DatePicker?, mYear: Int, mMonth: Int, mDay: Int ->
                val mmMonth = mMonth + 1
                // DatePicker months start at 0, hence the +1; dates are not zero padded, e.g. 5
                // March 2024 becomes "5/3/2024".
                val date = "$mDay/$mmMonth/$mYear"
                val dob_date_tv: TextView =
                    requireView().findViewById<TextView>(R.id.tvSelectFromDate_dmtMonth)
                dob_date_tv.text = date
            },
            mYear, mMonth, mDay
        )
        dpd.show()
    }

    fun TodatePicker() {
        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c[Calendar.YEAR]
        val mMonth = c[Calendar.MONTH]
        val mDay = c[Calendar.DAY_OF_MONTH]

        val dpd = DatePickerDialog(
            requireContext(),
            { view: DatePicker?, mYear: Int, mMonth: Int, mDay: Int ->

                val mmMonth = mMonth + 1
                // Same d/M/yyyy text as the from date, so both parse with one pattern.
                val date = "$mDay/$mmMonth/$mYear"
                val dob_date_tv: TextView =
                    requireView().findViewById<TextView>(R.id.tvSelectToDate_dmtMonth)
                dob_date_tv.text = date
            },
            mYear, mMonth, mDay
        )
        dpd.show()
    }

    fun compareTwoDates(date: String, dateafter: String) {
        // When parsing, SimpleDateFormat ignores the pattern letter count, so unpadded text like
        // "5/3/2024" still parses.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        var convertedDate = Date()
        var convertedDate2 = Date()
        try {
            convertedDate = dateFormat.parse(date)
            convertedDate2 = dateFormat.parse(dateafter)
            // Equal dates count as a valid one-day range; if To is before From nothing happens and
            // no message is shown.
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate) {
                // A fresh list object drops the old rows and makes any late reply for an earlier
                // range fail the identity check.
                dmtMonthlyEarnModel = ArrayList()
                dmtMonthlyReportList(
                    userModel.cus_id,
                    "" + AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", date),
                    "" + AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", dateafter)
                )
                // The adapter is attached over the still empty list; the reply appends rows to
                // that same list and then notifies.
                root.findViewById<RecyclerView>(R.id.recycle_dmt_month).layoutManager = LinearLayoutManager(requireContext())
                dmtMonthlyEarnAdapter = DMTMonthlyEarnAdapter(root.findViewById<RecyclerView>(R.id.recycle_dmt_month).context, dmtMonthlyEarnModel)
                root.findViewById<RecyclerView>(R.id.recycle_dmt_month).adapter = dmtMonthlyEarnAdapter
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            // Reached when a field still holds text that does not parse as a day/month/year date,
            // e.g. a date that was never picked.
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }
    }

    private fun dmtMonthlyReportList(cus_id: String, fromDate: String, toDate: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            // Captures the list this request belongs to; a later Go press replaces the field with
            // a different object.
            val requestList = dmtMonthlyEarnModel
            val mAPIcall = AppApiCalls(requireContext(), DMT_MONTHLY_EARNING_LIST, object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    // Only the reply for the latest range fills the current list.
                    if (requestList === dmtMonthlyEarnModel) this@DmtMonthlyReports.onAPICallCompleteListner(item, flag, result)
                }
            })
            // The reply comes back through the wrapper listener above, not directly to the
            // fragment.
            mAPIcall.DmtMonthlyEarningList(cus_id, fromDate, toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    private fun DmtDailyEarning(cus_id: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            // The fragment itself is the listener here, so this reply always reaches
            // onAPICallCompleteListner.
            val mAPIcall = AppApiCalls(requireContext(), DMT_EARNING_REPORTS, this)
            mAPIcall.DmtDailyEarning(cus_id)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Dispatches on flag; each request type parses its own JSON shape.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == DMT_EARNING_REPORTS) {
            Log.e("DMT_EARNING_REPORTS", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)

            // A substring match, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                val resultObject = jsonObject.getJSONObject("result")

                val monthlyTransactions = resultObject.getJSONArray("monthlyTransactions")
                // Only the first array element is read; an empty array makes getJSONObject throw
                // JSONException.
                val cnt = monthlyTransactions.getJSONObject(0).getString("cnt")

                val monthlyBusiness = resultObject.getJSONArray("monthlyBusiness")
                val monthlyBusinessobject = monthlyBusiness.getJSONObject(0)
                val amt = monthlyBusinessobject.getString("amt")
                val comm = monthlyBusinessobject.getString("comm")
                val charge = monthlyBusinessobject.getString("charge")

                // On Android, getString turns a JSON null into the text "null", so this check also
                // covers a missing value sent as null.
                if (cnt.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_trans_bal_dmtMonth).text = "0"
                } else {
                    val cntValue = cnt.toDouble()
                    // The count is shown as a whole number, e.g. "12". The amounts below get three
                    // decimals; String.format uses the default locale, so their separator can vary.
                    val solda = cntValue.toLong().toString()

                    root.findViewById<TextView>(R.id.earn_trans_bal_dmtMonth).text = "" + solda
                }

                if (amt.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_buss_bal_dmtMonth).text = "₹ 0"
                } else {
                    val amtValue = amt.toDouble()
                    // For example "1500.5" becomes "1500.500", shown as "₹ 1500.500".
                    val soldb = String.format("%.3f", amtValue)

                    root.findViewById<TextView>(R.id.earn_buss_bal_dmtMonth).text = "₹ " + soldb
                }

                if (comm.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_commis_bal_dmtMonth).text = "₹ 0"
                } else {
                    val commValue = comm.toDouble()
                    val soldc = String.format("%.3f", commValue)

                    root.findViewById<TextView>(R.id.earn_commis_bal_dmtMonth).text = "₹ " + soldc
                }

                if (charge.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_charge_bal_dmtMonth).text = "₹ 0"
                } else {
                    val chargeValue = charge.toDouble()
                    val soldc = String.format("%.3f", chargeValue)

                    root.findViewById<TextView>(R.id.earn_charge_bal_dmtMonth).text = "₹ " + soldc
                }
            }
        }

        // Checked separately from the summary branch, so only the flag decides which block runs.
        if (flag == DMT_MONTHLY_EARNING_LIST) {
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            Log.e("DMT_MONTHLY_EARNING", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val resultArray = jsonObject.getJSONArray("result")

                // Each element is mapped to a DMTMonthlyEarnModel by Gson field names.
                for (i in 0 until resultArray.length()) {
                    val notifyObjJson = resultArray.getJSONObject(i)
                    val dmtMonthlyEarnModellist = Gson().fromJson(
                        notifyObjJson.toString(),
                        DMTMonthlyEarnModel::class.java
                    )
                    // Appends to the list for the latest range, since the wrapper has already
                    // dropped replies for older ranges.
                    dmtMonthlyEarnModel.add(dmtMonthlyEarnModellist)
                }

                // An adapter is always set before the request starts, so the non-null assertion
                // holds on this path.
                root.findViewById<RecyclerView>(R.id.recycle_dmt_month).adapter!!.notifyDataSetChanged()
                root.findViewById<RecyclerView>(R.id.recycle_dmt_month).layoutManager = LinearLayoutManager(requireContext())
                // The new adapter wraps the same list object, now filled, so it shows the appended
                // rows.
                dmtMonthlyEarnAdapter = DMTMonthlyEarnAdapter(root.findViewById<RecyclerView>(R.id.recycle_dmt_month).context, dmtMonthlyEarnModel)
                root.findViewById<RecyclerView>(R.id.recycle_dmt_month).adapter = dmtMonthlyEarnAdapter
            }
        }
    }

    companion object {
        /**
         * Builds the fragment with the message stored in its arguments Bundle, which survives
         * fragment recreation.
         */
        fun newInstance(message: String): DmtMonthlyReports {
            val f = DmtMonthlyReports()
            val bdl = Bundle(1)
            // The message is stored under the same key text as the AlarmClock extra for a message.
            bdl.putString("android.intent.extra.alarm.MESSAGE", message)
            f.arguments = bdl
            return f
        }
    }
}
