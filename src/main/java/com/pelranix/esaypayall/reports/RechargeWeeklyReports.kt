/*
 * Shows recharge earnings for the stored customer: a summary of transaction count, business amount
 * and commission, and a list for a date range the user picks. On view creation the fragment loads
 * the saved user, requests the summary at once, and wires two date pickers and a Go button. Go
 * checks the range, swaps in a fresh list, requests that range and binds a new adapter to the
 * list. Both replies arrive in onAPICallCompleteListner, which tells them apart by their flag
 * strings. The list reply fills the current list in place, so the adapter and the list object must
 * stay paired.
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
import com.pelranix.esaypayall.adapters_recyclerview.RechargeWeeklyReportAdapter
import com.pelranix.esaypayall.model.RechargeWeeklyReportModel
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

class RechargeWeeklyReports : Fragment(), AppApiCalls.OnAPICallCompleteListener {

    companion object{
        /**
         * Builds the fragment with the message stored in its arguments under the key shown, in a
         * bundle sized for that one entry.
         */
        fun newInstance(message: String): RechargeWeeklyReports {
            val f = RechargeWeeklyReports()
            val bdl = Bundle(1)
            bdl.putString("android.intent.extra.alarm.MESSAGE", message)
            f.arguments = bdl
            return f
        }
    }
    lateinit var root: View
    lateinit var userModel: UserModel
    lateinit var rechargeWeeklyReportAdapter: RechargeWeeklyReportAdapter
    /**
     * Backing list for the range adapter. compareTwoDates assigns a new object on each valid Go,
     * and RechargeWeeklyEarningList compares against that identity to drop stale replies, so the
     * list must be reassigned rather than cleared.
     */
    var rechargeWeeklyReportModel: ArrayList<RechargeWeeklyReportModel> = ArrayList()
    /**
     * Flag handed to AppApiCalls and matched in onAPICallCompleteListner to route the summary
     * reply; the next constant routes the range list in the same way.
     */
    private val RECHARGE_EARNING_REPORTS:String  = "RECHARGE_EARNING_REPORTS"
    private val RECHARGE_WEEKLY_EARNING_LIST:String  = "RECHARGE_WEEKLY_EARNING_LIST"
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_recharge_weekly_earnreports, container, false)
        val gson = Gson()
        val json: String? = AppPrefs.getStringPref("userModel", requireContext())
        // The user is read from the JSON saved under "userModel"; its cus_id keys both requests.
        userModel = gson.fromJson(json, UserModel::class.java)

        // The summary is requested once per view creation, before any range is chosen.
        RechargeDailyEarning(userModel.cus_id)

        root.findViewById<TextView>(R.id.tvSelectFromDate_rechargeW).setOnClickListener {
            FromdatePicker()
        }

        root.findViewById<TextView>(R.id.tvSelectToDate_rechargeW).setOnClickListener {
            TodatePicker()
        }
        root.findViewById<Button>(R.id.btnGo_rechargeW).setOnClickListener {
            // The range comes from the labels' current text, so if either label does not hold a
            // d/M/y date the parse fails and compareTwoDates asks for both dates.
            compareTwoDates(
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_rechargeW).text.toString(),
                requireView().findViewById<TextView>(R.id.tvSelectToDate_rechargeW).text.toString()
            )
        }
        return root
    }

    fun FromdatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]


        val dpd = DatePickerDialog(
            requireContext(),
            { view, mYear, mMonth, mDay -> // Display Selected date in textbox
                val mmMonth = mMonth + 1
                // The picker's month is zero-based, so day 5 and month 2 give "5/3/" followed by
                // the year. Fields are not zero-padded, which the dd/MM/yyyy parser in
                // compareTwoDates still accepts.
                val date = "$mDay/$mmMonth/$mYear"
                requireView().findViewById<TextView>(R.id.tvSelectFromDate_rechargeW).text = date
            }, year, month, day
        )
        dpd.show()
    }

    fun TodatePicker() {
        val c = Calendar.getInstance()
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]

        // Date Select Listener.
        val dpd = DatePickerDialog(
                requireContext(),
                { view, mYear, mMonth, mDay -> // Display Selected date in textbox
                    val mmMonth = mMonth + 1
                    val date = "$mDay/$mmMonth/$mYear"
                    // Same as the From picker, but writes the To label.
                    requireView().findViewById<TextView>(R.id.tvSelectToDate_rechargeW).text = date
                }, year, month, day
        )
        dpd.show()
    }


    fun compareTwoDates(date: String, dateafter: String) {
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val convertedDate: Date
        val convertedDate2: Date

        try {

            convertedDate = dateFormat.parse(date)
            convertedDate2 = dateFormat.parse(dateafter)


            // The To date must be on or after the From date, so equal dates give a one-day report.
            // An earlier To date does nothing and shows no message.
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate) {
                // A new list object is created before the request so that the request captures it;
                // a reply still pending from an earlier Go holds the old list and is dropped.
                rechargeWeeklyReportModel = ArrayList()
                // Both dates are re-formatted from the label pattern to yyyy-MM-dd before they are
                // sent.
                RechargeWeeklyEarningList(userModel.cus_id,
                    AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",date).toString(), AppCommonMethods.convertDateFormat("dd/MM/yyyy","yyyy-MM-dd",dateafter).toString())
                val recyclerView = root.findViewById<RecyclerView>(R.id.recycle_rechargeW)
                recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                // The adapter is bound to the new, still empty list. The list reply appends to
                // this same list and notifies the adapter set here.
                rechargeWeeklyReportAdapter = RechargeWeeklyReportAdapter(recyclerView.context, rechargeWeeklyReportModel)
                root.findViewById<RecyclerView>(R.id.recycle_rechargeW).setAdapter(rechargeWeeklyReportAdapter)
            }

        } catch (e: ParseException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "Please select both dates", Toast.LENGTH_SHORT).show()
        }

    }
    private fun RechargeWeeklyEarningList(cus_id: String, fromDate: String, toDate: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            // Identity snapshot of the list this request will fill, compared when the reply
            // arrives.
            val requestList = rechargeWeeklyReportModel
            val mAPIcall = AppApiCalls(requireContext(),RECHARGE_WEEKLY_EARNING_LIST, object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    // A reply for a range that has since been replaced on Go is dropped.
                    if (requestList === rechargeWeeklyReportModel) this@RechargeWeeklyReports.onAPICallCompleteListner(item, flag, result)
                }
            })
            mAPIcall.RechargeWeeklyEarningList(cus_id,fromDate,toDate)
        } else Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
    }
    private fun RechargeDailyEarning(cus_id: String) {
        if (AppCommonMethods(requireContext()).isNetworkAvailable) {
            // The fragment itself is the listener, so summary replies are not filtered the way
            // range replies are.
            val mAPIcall = AppApiCalls(requireContext(),RECHARGE_EARNING_REPORTS,this)
            mAPIcall.RechargeDailyEarning(cus_id)
        } else Toast.makeText(requireContext(), "Internet Error", Toast.LENGTH_SHORT).show()
    }
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == RECHARGE_EARNING_REPORTS){
            Log.e("RECHARGE_EARNING_",result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status)

            // Status is matched by substring, so any status value containing "true" passes; any
            // other status leaves the summary labels unchanged.
            if (status.contains("true")){
                val cast: JSONObject = jsonObject.getJSONObject("result")
                val weeklyTransactions:JSONArray = cast.getJSONArray("weeklyTransactions")
                // Only the first element of each array is read.
                val cntObject = weeklyTransactions.getJSONObject(0)
                val cnt = cntObject.getString("cnt")

                val weeklyBusiness:JSONArray = cast.getJSONArray("weeklyBusiness")
                val weeklyBusinessObject = weeklyBusiness.getJSONObject(0)
                val amt =  weeklyBusinessObject.getString("amt")
                val comm =  weeklyBusinessObject.getString("comm")

                // JSONObject.getString returns the text "null" for a JSON null, so a missing count
                // is shown as 0.
                if (cnt.equals("null", ignoreCase = true)){
                    root.findViewById<TextView>(R.id.earn_trans_bal_rechargeW).setText("0");
                }else{
                    // Example: cnt "12.0" becomes 12.0, then 12, and is shown as "12".
                    val cntDouble = cnt.toDouble()
                    // A whole number, e.g. "12". The amounts below get three decimals, and
                    // String.format uses the default locale, so their separator may be a comma.
                    val    formattedCnt = cntDouble.toLong().toString()
                    root.findViewById<TextView>(R.id.earn_trans_bal_rechargeW).setText("" + formattedCnt)
                }
                if (amt.equals("null", ignoreCase = true)){
                    root.findViewById<TextView>(R.id.earn_buss_bal_rechargeW).setText("₹ 0 ");
                }else{
                    val amtDouble = amt.toDouble()
                    // Example: amt "1234.5" is shown as "₹ 1234.500".
                    val    formattedAmt = String.format("%.3f", amtDouble)
                    root.findViewById<TextView>(R.id.earn_buss_bal_rechargeW).setText("₹ "+ formattedAmt)
                }
                if (comm.equals("null", ignoreCase = true)){
                    root.findViewById<TextView>(R.id.earn_commis_bal_rechargeW).setText("₹ 0 ");
                }else{
                    val commDouble = comm.toDouble()
                    val    formattedCnt = String.format("%.3f", commDouble)
                    root.findViewById<TextView>(R.id.earn_commis_bal_rechargeW).setText("₹ "+ formattedCnt)
                }

            }
        }
        if (flag == RECHARGE_WEEKLY_EARNING_LIST){
            // Once the user has left the screen the fragment has no view (and after Back no
            // context), so the reply is dropped.
            if (view == null) return
            Log.e("RECHARGE_WEEKLY_EARNING",result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status",status)
            if (status.contains("true")) {
                val cast: JSONArray = jsonObject.getJSONArray("result")
                // Each array element is turned into a model through Gson and appended to the
                // current list, the one the adapter already holds.
                for (i in 0 until cast.length()) {
                    val notifyObjJson: JSONObject = cast.getJSONObject(i)
                    val rechargeWeeklyEarnModellist : RechargeWeeklyReportModel =
                        Gson().fromJson(notifyObjJson.toString(), RechargeWeeklyReportModel::class.java)
                    rechargeWeeklyReportModel.add(rechargeWeeklyEarnModellist)
                }
                // The adapter set by compareTwoDates is notified first, then replaced by a fresh
                // adapter and layout manager on the same list, so both show the same rows.
                root.findViewById<RecyclerView>(R.id.recycle_rechargeW).adapter!!.notifyDataSetChanged()
                val recyclerView = root.findViewById<RecyclerView>(R.id.recycle_rechargeW)
                recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                rechargeWeeklyReportAdapter = RechargeWeeklyReportAdapter(recyclerView.context, rechargeWeeklyReportModel)
                root.findViewById<RecyclerView>(R.id.recycle_rechargeW).setAdapter(rechargeWeeklyReportAdapter)

            }
        }
    }


}
