/*
 * Shows the logged-in customer's visit history for a chosen date range and reloads it when the
 * range changes. onCreate rebuilds the user from the JSON saved under "userModel", sets both dates
 * to today and sends the first request. The two date labels open pickers, and the Go button checks
 * the range through compareTwoDates before sending a new request. Results come back through
 * onAPICallCompleteListner under the "VISIT_HISTORY" flag. That callback refills visitHistoryData,
 * the list the adapter shows, and then refreshes the RecyclerView.
 */
package com.pelranix.esaypayall.activity_visits

import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.VisitHistoryAdapter
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.model.VisitHistoryDataModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import kotlinx.android.synthetic.main.activity_visit_history.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

class VisitHistory : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * The adapter is built on this list, so results must be written into it in place. Replacing it
     * also needs a new adapter, as compareTwoDates does.
     */
    var visitHistoryData = ArrayList<VisitHistoryDataModel>()
    lateinit var visitHistoryAdapter: VisitHistoryAdapter
    /**
     * Hold the picked dates. Today's date is yyyy/MM/dd with zero padding, and picker dates are
     * yyyy/M/d without it.
     */
    var fromDate = ""
    var toDate = ""
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visit_history)
        var gson = Gson()
        var json = AppPrefs.getStringPref("userModel",this)
        // The customer id for every request comes from this object.
        userModel = gson.fromJson(json, UserModel::class.java)
        custToolbarVisitHistory.findViewById<ImageView>(R.id.ivBackBtn).setOnClickListener {
            onBackPressed()
        }
        val currentDate = getCurrentDate()
        fromDate = currentDate
        toDate = currentDate
        tvSelectFromDateVisit.text = currentDate
        tvSelectToDateVisit.text = currentDate
        tvSelectFromDateVisit.setOnClickListener {
            getDatePicker {
                tvSelectFromDateVisit.text = it
                fromDate = it
            }
        }
        tvSelectToDateVisit.setOnClickListener {
            getDatePicker {
                tvSelectToDateVisit.text = it
                toDate = it
            }
        }

        // This first request goes out before the adapter is attached further down.
        visitHistory(fromDate, toDate, userModel.cus_id)

        btnGoVisit.setOnClickListener {
            // Reads the label text, which always matches fromDate and toDate.
            compareTwoDates(tvSelectFromDateVisit.text.toString(), tvSelectToDateVisit.text.toString())
        }
        val layoutManager = LinearLayoutManager(this)
        rvVisitHistory!!.layoutManager = layoutManager
        visitHistoryAdapter = VisitHistoryAdapter(rvVisitHistory!!.context, visitHistoryData)
        rvVisitHistory.adapter = visitHistoryAdapter
    }

    /**
     * Returns the chosen date through the callback and not as a return value, because the dialog
     * finishes after this method has returned. Month index 2 becomes "3", so the result looks like
     * year/3/5.
     */
    fun getDatePicker(callback: (String) -> Unit) {
        val cldr = Calendar.getInstance()
        val day = cldr[Calendar.DAY_OF_MONTH]
        val month = cldr[Calendar.MONTH]
        val year = cldr[Calendar.YEAR]
        // date picker dialog
        val picker = DatePickerDialog(
            this,
            { view, yearSelected, monthOfYear, dayOfMonth -> // pass the picked date on as yyyy/M/d
                val selectedDate = (yearSelected.toString() + "/" + (monthOfYear + 1) + "/"
                        + dayOfMonth);
                callback(selectedDate);
            },
            year,
            month,
            day
        )
        // Blocks picking any day after today.
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }

    /**
     * The result is zero-padded, so March 5 gives year/03/05.
     */
    fun getCurrentDate(): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        val currentDate = sdf.format(Date())
        return currentDate;
    }

    fun visitHistory(fromDate: String, toDate: String, cus_id: String) {
        // Shows the spinner. It is hidden again only in the offline branch below or when the
        // result callback runs.
        findViewById<ProgressBar>(R.id.progress_bar_visit_history).visibility = View.VISIBLE;
        if (AppCommonMethods(this).isNetworkAvailable) {
            // The "VISIT_HISTORY" tag is the flag that onAPICallCompleteListner checks.
            val mAPIcall = AppApiCalls(this, "VISIT_HISTORY", this)
            mAPIcall.visitHistory(fromDate, toDate, cus_id)
        } else {
            findViewById<ProgressBar>(R.id.progress_bar_visit_history).visibility = View.INVISIBLE;
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sends a request only when the end date is the same as or after the start date. Otherwise it
     * shows an "Invalid date" snackbar.
     */
    fun compareTwoDates(date: String, dateafter: String) {


        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

        val strDate = Date()
        val endDate = Date()

        try {

            // Parsing accepts unpadded picker dates too, so "2/5" and "02/05" give the same Date.
            val convertedDate = sdf.parse(date)
            val convertedDate2 = sdf.parse(dateafter)
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate) {
                // Starts a new empty list and adapter so the old results go away. The callback
                // later fills this new list.
                visitHistoryData = ArrayList<VisitHistoryDataModel>()
                visitHistory(
                    tvSelectFromDateVisit.text.toString(), tvSelectToDateVisit.text.toString(),
                    userModel.cus_id
                )
                val layoutManager = LinearLayoutManager(this)
                rvVisitHistory!!.layoutManager = layoutManager
                visitHistoryAdapter = VisitHistoryAdapter(rvVisitHistory!!.context, visitHistoryData)
                rvVisitHistory.adapter = visitHistoryAdapter
            } else {
                val layout = findViewById<RelativeLayout>(R.id.rl_main)
                com.pelranix.esaypayall.utils.AppCommonMethods.onSNACK(layout, "Invalid date")
            }
        } catch (e: ParseException) {
            // A date that fails to parse only logs the error. No request is sent and no message is
            // shown.
            e.printStackTrace()
        }

    }


    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Ignores results tagged with any other flag.
        if (flag == "VISIT_HISTORY") {
            findViewById<ProgressBar>(R.id.progress_bar_visit_history).visibility = View.INVISIBLE;
            Log.e("VISIT_HISTORY", result)
            val object1 = JSONObject(result)
            val status = object1.getString("status")
            Log.e("status", status)
            // Any status text containing "true" counts as success. Otherwise the current list
            // stays as it is and only the spinner is hidden.
            if(status.contains("true")){
                val scannerBeaconArrayJsonArray: JSONArray = object1.getJSONArray("result")
                var scannerBeaconArrayList: java.util.ArrayList<VisitHistoryDataModel> = java.util.ArrayList<VisitHistoryDataModel>()
                var j : Int
                j = 0
                // Turns each object in the "result" array into one VisitHistoryDataModel with
                // Gson, keeping the array order.
                while (j < scannerBeaconArrayJsonArray.length()) {
                    val jsonObject : JSONObject = scannerBeaconArrayJsonArray.getJSONObject(j)
                    var gson = Gson()
                    var visitHistoryDataModel = gson.fromJson(jsonObject.toString(), VisitHistoryDataModel::class.java)
                    scannerBeaconArrayList.add(visitHistoryDataModel)
                    j++
                }
                // Clearing and refilling the same list keeps it the one the current adapter holds.
                // The notify call then redraws the rows.
                visitHistoryData.clear()
                visitHistoryData.addAll(scannerBeaconArrayList)
                rvVisitHistory.adapter!!.notifyDataSetChanged()

            }

        }
    }

}
