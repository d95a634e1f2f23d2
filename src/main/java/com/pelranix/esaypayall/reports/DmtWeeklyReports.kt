/*
 * Shows DMT earnings for the signed-in user. When its view is created, it reads the stored user
 * from preferences and requests a summary; the reply fills four totals: count, business,
 * commission and charge. Two date pickers fill the from and to fields as day/month/year. The Go
 * button parses both fields, and when the end is not before the start it sends a range request and
 * binds a fresh list to the RecyclerView. Both replies arrive in onAPICallCompleteListner and are
 * told apart by the flag string given to each AppApiCalls. Range rows are appended to the list
 * field only while the list that sent the request is still current.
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
import com.pelranix.esaypayall.adapters_recyclerview.DMTWeeklyEarnAdapter
import com.pelranix.esaypayall.model.DMTWeeklyEarnModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is the direct listener for the summary request; the range request passes through a
 * wrapper that filters stale replies first.
 */
class DmtWeeklyReports : Fragment(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * These two flags are given to AppApiCalls and compared in onAPICallCompleteListner to route
     * each reply.
     */
    private val DMT_EARNING_REPORTS = "DMT_EARNING_REPORTS"
    private val DMT_WEEKLY_EARNING_LIST = "DMT_WEEKLY_EARNING_LIST"
    /**
     * The adapter is built over this same list object, so rows appended later appear once the
     * adapter is notified or rebuilt.
     */
    var dmtWeeklyEarnModel: ArrayList<DMTWeeklyEarnModel> = ArrayList()
    lateinit var root: View
    lateinit var dmtWeeklyEarnAdapter: DMTWeeklyEarnAdapter


    companion object {
        /**
         * The message is stored under the AlarmClock.EXTRA_MESSAGE key; nothing in this class
         * reads it back.
         */
        fun newInstance(message: String): DmtWeeklyReports {
            val f = DmtWeeklyReports()
            val bdl = Bundle(1)
            bdl.putString(AlarmClock.EXTRA_MESSAGE, message)
            f.arguments = bdl
            return f
        }
    }


    lateinit var userModel: UserModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        root = inflater.inflate(R.layout.fragment_dmt_weekly_earnreports, container, false)

        val gson = Gson()
        // Both requests send userModel.cus_id, so userModel must be parsed here before any request
        // is made.
        val json = AppPrefs.getStringPref("userModel", requireContext())
        userModel = gson.fromJson(json, UserModel::class.java)

        // The summary request runs each time the view is created, before any range has been
        // chosen.
        DmtDailyEarning(userModel.cus_id)

        root.findViewById<TextView>(R.id.tvSelectFromDate_dmtWeek).setOnClickListener {
            FromdatePicker()
        }
        root.findViewById<TextView>(R.id.tvSelectToDate_dmtWeek).setOnClickListener {
            TodatePicker()
        }
        root.findViewById<Button>(R.id.btnGo_dmtWeek).setOnClickListener {
            // The button passes whatever text the two fields hold; text that is not a date fails
            // to parse and triggers the toast.
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_dmtWeek).text.toString(),
                requireView().findViewById<TextView>(R.id.tvSelectToDate_dmtWeek).text.toString()
            )
        }

        return root
    }


    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        // The dialog opens on today's date. DatePickerDialog months start at 0 for January, hence
        // the +1. Day and month are not zero-padded, and the lenient numeric parsing of
        // SimpleDateFormat still reads them as dd/MM/yyyy.
        val dpd = DatePickerDialog(requireContext(), { view, mYear, mMonth, mDay ->
            // Display Selected date in textbox
            val mmMonth = mMonth + 1
            val date = "$mDay/$mmMonth/$mYear"
            requireView().findViewById<TextView>(R.id.tvSelectFromDate_dmtWeek).setText(date)

        }, year, month, day)
        dpd.show()
    }

    /**
     * Works like FromdatePicker but writes into the to-date field.
     */
    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        val dpd = DatePickerDialog(requireContext(), { view, mYear, mMonth, mDay ->
            // Display Selected date in textbox
            val mmMonth = mMonth + 1
            val date = "$mDay/$mmMonth/$mYear"
            requireView().findViewById<TextView>(R.id.tvSelectToDate_dmtWeek).setText(date)

        }, year, month, day)
        dpd.show()
    }
    fun compareTwoDates(date: String, dateafter: String) {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val firstDate = Date()
        val secondDate = Date()

        try {
            val convertedDate = dateFormat.parse(date)
            val convertedDate2 = dateFormat.parse(dateafter)

            // Equal dates pass, so a single day can be queried. When the end is earlier, nothing
            // happens and no message is shown.
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate){
                // A fresh list is created for each range, so rows from an earlier search are not
                // mixed into the new one. Only the reply for this range appends into this field.
                dmtWeeklyEarnModel =  ArrayList();
                // Each date is rewritten as yyyy-MM-dd for the request; the ""+ turns the
                // converted value into a String.
                DmtWeeklyEarningList(userModel.cus_id,""+ AppCommonMethods.convertDateFormat(
                    "dd/MM/yyyy", "yyyy-MM-dd", date
                ),""+ AppCommonMethods.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", dateafter))


                // The adapter is bound right after the request is sent, so the list shows empty
                // until the reply appends rows.
                val recyclerView: RecyclerView = root.findViewById(R.id.recycle_dmt_week)
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                dmtWeeklyEarnAdapter =
                    DMTWeeklyEarnAdapter(recyclerView.context, dmtWeeklyEarnModel)
                root.findViewById<RecyclerView>(R.id.recycle_dmt_week).adapter = dmtWeeklyEarnAdapter
            }

        } catch (e: ParseException) {
            e.printStackTrace();
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }
    }
    private fun DmtWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {
            // The list object current at send time is captured here. If Go is pressed again, the
            // field points to a new list, the identity check fails, and the older reply is
            // dropped.
            val requestList = dmtWeeklyEarnModel
            val mAPIcall =
                AppApiCalls(
                    requireContext(),
                    DMT_WEEKLY_EARNING_LIST,
                    object : AppApiCalls.OnAPICallCompleteListener {
                        override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                            // Only the reply for the latest range fills the current list.
                            if (requestList === dmtWeeklyEarnModel) this@DmtWeeklyReports.onAPICallCompleteListner(item, flag, result)
                        }
                    }
                )
            mAPIcall.DmtWeeklyEarningList(cus_id, fromDate, toDate)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Here the fragment itself is the listener, so this reply has no staleness filter and no view
     * check before it writes to root.
     */
    private fun DmtDailyEarning(cus_id: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable()) {
            val mAPIcall =
                AppApiCalls(
                    requireContext(),
                    DMT_EARNING_REPORTS,
                    this
                )
            mAPIcall.DmtDailyEarning(cus_id)
        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The summary reply must hold a result object with weeklyTransactions and weeklyBusiness
        // arrays, and only element 0 of each is read. A missing key throws JSONException, which
        // the @Throws annotation declares.
        if (flag == DMT_EARNING_REPORTS) {
            Log.e(DMT_EARNING_REPORTS, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Any status text that contains "true" is accepted; otherwise the totals are left as
            // they were.
            if (status.contains("true")) {

                val cast = jsonObject.getJSONObject("result")
                val weeklyTransactions = cast.getJSONArray("weeklyTransactions")
                val cnt = weeklyTransactions.getJSONObject(0).getString("cnt")

                val weeklyBusiness = cast.getJSONArray("weeklyBusiness")
                val weeklyBusinessObject = weeklyBusiness.getJSONObject(0)
                val amt = weeklyBusinessObject.getString("amt")
                val comm = weeklyBusinessObject.getString("comm")
                val charge = weeklyBusinessObject.getString("charge")


                // org.json's getString returns a JSON null as the text "null"; it is matched here
                // ignoring case and shown as 0.
                if (cnt.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_trans_bal_dmtWeek).setText("0")
                } else {
                    val cnt = cnt.toDouble()
                    // The count is shown as a whole number, so 12 shows as "12". The amounts below
                    // get three decimals, and the default locale picks their decimal separator.
                    val formattedCnt = cnt.toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_dmtWeek).setText("" + formattedCnt)
                }

                if (amt.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_buss_bal_dmtWeek).setText("₹ 0")
                } else {
                    val amt = amt.toDouble()
                    // "%.3f" rounds half up to three places, so 2.3456 shows as "2.346" and 1500.5
                    // as "1500.500".
                    val formattedAmt = String.format("%.3f", amt)
                    root.findViewById<TextView>(R.id.earn_buss_bal_dmtWeek).setText("₹ " + formattedAmt)
                }

                if (comm.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_commis_bal_dmtWeek).setText("₹ 0")
                } else {
                    val comm = comm.toDouble()
                    val formattedComm = String.format("%.3f", comm)
                    root.findViewById<TextView>(R.id.earn_commis_bal_dmtWeek).setText("₹ " + formattedComm)
                }

                if (charge.equals("null", true)) {
                    root.findViewById<TextView>(R.id.earn_charge_bal_dmtWeek).setText("₹ 0")
                } else {
                    val charge = charge.toDouble()
                    val formattedCharge = String.format("%.3f", charge)
                    root.findViewById<TextView>(R.id.earn_charge_bal_dmtWeek).setText("₹ " + formattedCharge)
                }




            }
        }

        // This check is separate from the one above; since the two flags differ, at most one
        // branch runs for a reply.
        if (flag == DMT_WEEKLY_EARNING_LIST) {
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            Log.e(DMT_WEEKLY_EARNING_LIST, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {


                // Here result is an array. Gson maps each element to a DMTWeeklyEarnModel, which
                // is appended to the current list.
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson = cast.getJSONObject(i)
                    val dmtWeeklyEarnModellist = Gson().fromJson(
                        notifyObjJson.toString(),
                        DMTWeeklyEarnModel::class.java
                    )
                    dmtWeeklyEarnModel.add(dmtWeeklyEarnModellist)
                }
                // The adapter was set in compareTwoDates before the request, so it exists here in
                // the normal flow. The rows are then bound again through a new layout manager and
                // a new adapter over the same list.
                root.findViewById<RecyclerView>(R.id.recycle_dmt_week).adapter!!
                    .notifyDataSetChanged()
                val recyclerView: RecyclerView = root.findViewById(R.id.recycle_dmt_week)
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                dmtWeeklyEarnAdapter =
                    DMTWeeklyEarnAdapter(recyclerView.context, dmtWeeklyEarnModel)
                root.findViewById<RecyclerView>(R.id.recycle_dmt_week).adapter =
                    dmtWeeklyEarnAdapter
            }
        }

    }


}
