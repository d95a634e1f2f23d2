/*
 * Shows a customer's weekly AEPS earning summary and a list of earnings between two chosen dates.
 * When the view is created it parses the stored user JSON with Gson and requests the summary. The
 * From and To labels open date pickers that write "d/M/yyyy" text, and the Go button hands both
 * texts to compareTwoDates. That method checks the range, swaps in a new list, sends the list
 * request and binds an adapter over that list. Both replies come back through
 * onAPICallCompleteListner, told apart by flag: the summary fills four TextViews, and the list
 * reply appends rows and rebinds the RecyclerView.
 */
package com.pelranix.esaypayall.reports

import android.app.DatePickerDialog
import android.os.Bundle
import android.provider.AlarmClock.EXTRA_MESSAGE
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
import com.pelranix.esaypayall.adapters_recyclerview.AepsWeeklyEarnAdapter
import com.pelranix.esaypayall.model.AepsWeeklyEarnModel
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

class AepsWeeklyReports : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var aepsWeeklyEarnAdapter: AepsWeeklyEarnAdapter
    lateinit var root: View
    lateinit var userModel: UserModel
    /**
     * Backing list for the adapter. compareTwoDates replaces it with a new instance for each
     * search and the list reply appends to it, so its object identity also marks which search is
     * current.
     */
    var aepsWeeklyEarnModel: ArrayList<AepsWeeklyEarnModel> = ArrayList()
    /**
     * These flag strings go to AppApiCalls and come back in onAPICallCompleteListner, where they
     * are the only way to tell which request a reply belongs to.
     */
    private val AEPS_EARNING_REPORTS_DAILY = "AEPS_EARNING_REPORTS_DAILY"
    private val AEPS_WEEKLY_EARNING_LIST = "AEPS_WEEKLY_EARNING_LIST"
    companion object {
        fun newInstance(message: String): AepsWeeklyReports {
            val f = AepsWeeklyReports()
            val bdl = Bundle(1)
            bdl.putString(EXTRA_MESSAGE, message)
            f.arguments = bdl
            return f
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_aeps_weekly_reports, container, false)
        val gson = Gson()
        // The prefs key "userModel" must hold UserModel JSON whose cus_id is non-null, or the !!
        // below throws before the screen finishes loading.
        val json = AppPrefs.getStringPref("userModel", requireContext()!!)
        userModel = gson.fromJson(json, UserModel::class.java)
        // The summary is requested every time the view is created and does not depend on the
        // selected dates.
        AepsDailyEarning(userModel.cus_id!!)
        root.findViewById<TextView>(R.id.tvSelectFromDate_aeps_week)
            .setOnClickListener { FromdatePicker() }

        root.findViewById<TextView>(R.id.tvSelectToDate_aeps_week)
            .setOnClickListener { TodatePicker() }

        // The label texts are read through requireView at click time, so the last values written
        // by the pickers are used.
        root.findViewById<Button>(R.id.btnGo_aeps).setOnClickListener {
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_aeps_week).text.toString(), requireView().findViewById<TextView>(
                    R.id.tvSelectToDate_aeps_week
                ).text.toString())
        }
        return root
    }



    /**
     * The dialog opens on today's date. DatePickerDialog months are 0-based, so month index 2
     * becomes 3, and day 5 gives "5/3/<year>" with no zero padding.
     */
    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(
            requireContext(), { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                val date = "$mDay/$mmMonth/$mYear"
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_aeps_week).text = date
            }, year, month, day
        )
        dpd.show()
    }

    /**
     * Works the same way as FromdatePicker but writes to the To label.
     */
    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val dpd = DatePickerDialog(
            requireContext(), { view, mYear, mMonth, mDay ->
                val mmMonth = mMonth + 1
                val date = "$mDay/$mmMonth/$mYear"
                requireView().findViewById<TextView>(R.id.tvSelectToDate_aeps_week).text = date
            }, year, month, day
        )
        dpd.show()

    }

    /**
     * Both arguments are TextView texts. If either still holds text that is not a date, parse
     * throws ParseException, which is caught, no request is sent, and a toast asks for both dates.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        // A SimpleDateFormat is lenient by default, so the unpadded "5/3/<year>" text from the
        // pickers still parses against "dd/MM/yyyy".
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        var strDate = Date()
        var endDate = Date()
        try {
            strDate = dateFormat.parse(date)
            endDate = dateFormat.parse(dateafter)
            // The list is only requested when the end date is not before the start date
            if (!(endDate?.after(strDate) == true || endDate == strDate)) {

            } else {

                // A new list object is created before the request. A reply for an earlier search
                // captured the old list, fails the identity check in AepsWeeklyEarningList, and is
                // dropped.
                aepsWeeklyEarnModel = ArrayList()

                // Both display-format texts go through convertDateFormat with the picker pattern
                // and yyyy-MM-dd before they are sent.
                AepsWeeklyEarningList(
                    userModel.cus_id!!,
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        date
                    ).toString(),
                    AppCommonMethods.convertDateFormat(
                        "dd/MM/yyyy",
                        "yyyy-MM-dd",
                        dateafter
                    ).toString()
                )
                // The adapter is bound over the new, still empty list right away. The list reply
                // later appends to this same object and calls getAdapter()!!, so an adapter must
                // already be set when that reply arrives.
                val recyclerView = view?.findViewById(R.id.recycle_aeps_week) as RecyclerView
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                aepsWeeklyEarnAdapter = AepsWeeklyEarnAdapter(recyclerView!!.context, aepsWeeklyEarnModel!!)
                recyclerView!!.findViewById<RecyclerView>(R.id.recycle_aeps_week).adapter =
                    aepsWeeklyEarnAdapter
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Wraps the fragment's own listener in one that forwards the reply only when the search is
     * still current.
     */
    private fun AepsWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        // When there is no network, only a toast is shown and no request or callback follows.
        if (AppCommonMethods(requireContext()).isNetworkAvailable() === true) {

            // Only the response for the latest search is handled; older ones are dropped.
            val target = aepsWeeklyEarnModel
            val mAPIcall = AppApiCalls(
                requireContext(),
                AEPS_WEEKLY_EARNING_LIST,
                object : AppApiCalls.OnAPICallCompleteListener {
                    override fun onAPICallCompleteListner(obj: Any?, flag: String?, result: String) {
                        // The list is compared by reference, not by content. Two searches that
                        // return identical rows are still told apart.
                        if (target === aepsWeeklyEarnModel) {
                            this@AepsWeeklyReports.onAPICallCompleteListner(obj, flag, result)
                        }
                    }
                }
            )
            mAPIcall.AepsWeeklyEarningList(cus_id,fromDate,toDate)

        } else {
            Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The fragment itself is the listener here, so summary replies are handled without a staleness
     * check.
     */
    private fun AepsDailyEarning(cus_id: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable() === true) {

            val mAPIcall = AppApiCalls(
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
     * JSON errors from getString, getJSONObject or getJSONArray propagate to the caller. The
     * summary needs a "result" object with four arrays, each holding at least one element with the
     * keys cnt, amt, comm and charge.
     */
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(obj: Any?, flag: String?, result: String) {


        // The two flag checks are separate ifs, and a reply matches at most one of them.
        if (flag.equals(AEPS_EARNING_REPORTS_DAILY)) {


            Log.e("AEPS_EARNING_DAILY", result)

            val jsonObject: JSONObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            // status is read as text, so any value containing "true" passes. Otherwise the summary
            // labels are left unchanged.
            if (status.contains("true")) {

                val cast = jsonObject.getJSONObject("result")
                val weeklyTransactions = cast.getJSONArray("weeklyTransactions")
                val weeklyTransactionsObject = weeklyTransactions.getJSONObject(0)
                val cnt = weeklyTransactionsObject.getString("cnt")
                val weeklyBusiness = cast.getJSONArray("weeklyBusiness")
                val weeklyBusinessObject = weeklyBusiness.getJSONObject(0)
                val amt = weeklyBusinessObject.getString("amt")
                val weeklycommission = cast.getJSONArray("weeklycommission")
                val weeklycommissionObject = weeklycommission.getJSONObject(0)
                val comm = weeklycommissionObject.getString("comm")
                val weeklycharge = cast.getJSONArray("weeklycharge")
                val weeklychargeObject = weeklycharge.getJSONObject(0)
                val charge = weeklychargeObject.getString("charge")

                // A JSON null field comes back from getString as the text "null", and its label
                // then shows 0.
                if (cnt.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_trans_bal_week).text = "0"
                } else {
                    // The count is truncated, not rounded: "12.7" parses to 12.7 and is shown as
                    // "12".
                    val cntDouble = cnt.toDouble()
                    // The count is shown as a whole number. The amounts below get three decimals in
                    // the default locale, so "12.5" is shown as "12.500".
                    val formattedCnt = cntDouble.toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_week).text = "" + formattedCnt
                }
                if (amt.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_buss_bal_Week).text = "₹ 0"
                } else {
                    val amtDouble = amt.toDouble()
                    val formattedamt = String.format("%.3f", amtDouble)
                    root.findViewById<TextView>(R.id.earn_buss_bal_Week).text = "₹ " + formattedamt
                }
                if (comm.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_commis_bal_week).text = "₹ 0"
                } else {
                    val commDouble = comm.toDouble()
                    val formattedComm = String.format("%.3f", commDouble)
                    root.findViewById<TextView>(R.id.earn_commis_bal_week).text = "₹ " + formattedComm
                }
                if (charge.equals("null", ignoreCase = true)) {
                    root.findViewById<TextView>(R.id.earn_charge_bal_week).setText("₹ 0")
                } else {
                    val chargeDouble = charge.toDouble()
                    val formattedCharge = String.format("%.3f", chargeDouble)
                    root.findViewById<TextView>(R.id.earn_charge_bal_week).text = "₹ " + formattedCharge
                }

            }

        }


        if (flag.equals(AEPS_WEEKLY_EARNING_LIST)) {
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            Log.e("AEPS_WEEKLY_LIST", result)

            val jsonObject: JSONObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)


            if (status.contains("true")) {

                // Here "result" is an array of rows. In the summary reply it is an object.
                val cast = jsonObject.getJSONArray("result")
                val length = cast.length()
                for (i in 0 until length) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    // Each row's JSON text is mapped onto AepsWeeklyEarnModel by Gson and appended
                    // to the list bound in compareTwoDates.
                    val aepsWeeklyEarnModellist = Gson().fromJson<AepsWeeklyEarnModel>(
                        notifyObjJson.toString(),
                        AepsWeeklyEarnModel::class.java
                    )
                    aepsWeeklyEarnModel!!.add(aepsWeeklyEarnModellist)
                }

                view!!.findViewById<RecyclerView>(R.id.recycle_aeps_week)
                    .getAdapter()!!.notifyDataSetChanged()

                // The RecyclerView is then given a new layout manager and a new adapter over the
                // same list, so it shows every appended row.
                val recyclerView = view?.findViewById(R.id.recycle_aeps_week) as RecyclerView
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                aepsWeeklyEarnAdapter = AepsWeeklyEarnAdapter(recyclerView!!.context, aepsWeeklyEarnModel!!)
                recyclerView!!.findViewById<RecyclerView>(R.id.recycle_aeps_week).adapter =
                    aepsWeeklyEarnAdapter
            } else {
                // When the status is not true, the server's "result" field is read as a string and
                // shown as the toast message.
                Toast.makeText(context,jsonObject.getString("result").toString(),Toast.LENGTH_SHORT).show()
            }

        }
    }
}
