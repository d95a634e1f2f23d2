/*
 * Shows the signed-in customer's Udyog Aadhaar registration application history in a list and lets
 * the user narrow it with a from/to date range. The customer record is read from saved preferences
 * and its cus_id is sent with every history request. Each request's JSON reply is parsed into
 * models that are appended to the list shared with the RecyclerView adapter. Starting a new range
 * search swaps in a fresh list, and replies to older requests are then ignored.
 */
package com.pelranix.esaypayall.udyog_registration

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.UdyogRegistrationHistoryAdapter
import com.pelranix.esaypayall.model.UdyogRegistrationHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_udyog_aadhaar_reg_application_history.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class UdyogAadhaarRegApplicationHistory : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {


    /**
     * These stay empty and are only sent with the first request from onCreate; the Go button reads
     * the date text views instead.
     */
    var fromDate: String = ""
    var toDate: String = ""
    /**
     * The adapter and the pending reply both hold this list, and compareTwoDates replaces the
     * reference, which is what marks older requests as stale.
     */
    private var udyogRegistrationHistoryList = ArrayList<UdyogRegistrationHistoryModel>()

    lateinit var udyogRegistrationHistoryAdapter: UdyogRegistrationHistoryAdapter
    lateinit var udyogRegistrationHistoryModel: UdyogRegistrationHistoryModel
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_udyog_aadhaar_reg_application_history)

        var gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        ivBackBtnUar.setOnClickListener {
            onBackPressed()
        }

        // The reply handler uses the RecyclerView's adapter with !!, so the adapter attached below
        // must be in place before any reply is handled.
        getUdyogAadhaarHistory(userModel.cus_id, fromDate, toDate)

        rv_trackApplicationUar.layoutManager = LinearLayoutManager(this)
        udyogRegistrationHistoryAdapter =
            UdyogRegistrationHistoryAdapter(rv_trackApplicationUar.context, udyogRegistrationHistoryList)
        rv_trackApplicationUar!!.adapter = udyogRegistrationHistoryAdapter

        tvSelectFromDateUar.setOnClickListener {
            getDatePicker { dat ->
                tvSelectFromDateUar.text = dat
            }
        }

        tvSelectToDateUar.setOnClickListener {
            getDatePicker { dat ->
                tvSelectToDateUar.text = dat
            }
        }

        btnGoUar.setOnClickListener {
            compareTwoDates(
                tvSelectFromDateUar.text.toString(),
                tvSelectToDateUar.text.toString()
            )
        }

    }


    /**
     * Parses both picked dates and, when the range is valid, starts a new request for that range
     * with a fresh list and adapter; otherwise it shows a snackbar on rl_main.
     */
    fun compareTwoDates(date: String, dateafter: String) {

        // Same pattern the date picker writes into the text views
        val sdf = SimpleDateFormat("yyyy/MM/dd")

        var strDate: Date = Date()
        var endDate: Date = Date()
        try {
            strDate = sdf.parse(date) as Date
            endDate = sdf.parse(dateafter) as Date


            // Equal dates are accepted, so picking the same day for both ends is a valid range.
            if (endDate.after(strDate) || endDate.equals(strDate)) {

                // The list is replaced before the request starts, so the new request captures this
                // list as its target and replies to earlier requests no longer match.
                udyogRegistrationHistoryList = arrayListOf()
                getUdyogAadhaarHistory(
                    userModel.cus_id,
                    tvSelectFromDateUar.text.toString(),
                    tvSelectToDateUar.text.toString()
                )

                rv_trackApplicationUar.layoutManager = LinearLayoutManager(this)
                // A new adapter is needed because the old one still holds the replaced list.
                udyogRegistrationHistoryAdapter = UdyogRegistrationHistoryAdapter(
                    rv_trackApplicationUar.context,
                    udyogRegistrationHistoryList
                )
                rv_trackApplicationUar!!.adapter = udyogRegistrationHistoryAdapter

            }
            else{
                AppCommonMethods.onSNACK(rl_main, "Invalid date")
            }

        } catch (e: ParseException) {
            e.printStackTrace()
            // Reached when either text view does not hold a date in the picker's pattern, for
            // example when a date has not been picked yet.
            AppCommonMethods.onSNACK(rl_main, "Please select both dates")
        }

    }

    /**
     * Opens a date dialog that starts on today's date and passes the chosen date to callback as a
     * yyyy/M/d string.
     */
    fun getDatePicker(callback: (String) -> Unit) {
        // Get Current Date
        val c = Calendar.getInstance()
        var day = c.get(Calendar.DAY_OF_MONTH)
        var month = c.get(Calendar.MONTH)
        var year = c.get(Calendar.YEAR)

        val dpd = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->
                val date = "$year/${monthOfYear + 1}/$dayOfMonth"

                callback.invoke(date)

            },
            year,
            month,
            day
        )
        // Days after today cannot be chosen.
        dpd.datePicker.maxDate = System.currentTimeMillis()
        dpd.show()
    }

    /**
     * Goes back to SelectUdyogRegistrationActivity and closes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectUdyogRegistrationActivity::class.java))
        finish()
    }



    private fun getUdyogAadhaarHistory(cus_id: String, from_date: String, to_date: String) {
        pb_TrackApplicationUAR.visibility= View.VISIBLE

        if (AppCommonMethods(this).isNetworkAvailable()) {

            // The callback checks identity (===) against the current list and forwards the reply
            // only if no newer search has replaced the list since this request started.
            val targetList = udyogRegistrationHistoryList
            val mAPIcall =
                AppApiCalls(this, "GET_APPLICATION_HISTORY_UAR", object : AppApiCalls.OnAPICallCompleteListener {
                    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                        if (targetList === udyogRegistrationHistoryList) this@UdyogAadhaarRegApplicationHistory.onAPICallCompleteListner(item, flag, result)
                    }
                })
            mAPIcall.getUdyogAadhaarHistory(cus_id, from_date, to_date)

        } else {
            pb_TrackApplicationUAR.visibility = View.GONE
            toast(getString(R.string.error_internet))
        }

    }

    /**
     * Hides the progress bar. On a status containing "true", it turns each "message" array entry
     * into a model through Gson and appends it to the current list. Otherwise it shows the
     * "message" string as a toast.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        if (flag == "GET_APPLICATION_HISTORY_UAR") {
            pb_TrackApplicationUAR.visibility = View.GONE

            Log.e("APPLICATION_HISTORY_UAR", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)

            if (status.contains("true")) {
                val messageCode = jsonObject.getJSONArray("message");

                for (i in 0 until messageCode.length()) {
                    val notifyObjJson = messageCode.getJSONObject(i)

                    udyogRegistrationHistoryModel = Gson().fromJson(notifyObjJson.toString(),
                        UdyogRegistrationHistoryModel::class.java)

                    udyogRegistrationHistoryList.add(udyogRegistrationHistoryModel)
                }

                // The list is edited in place, so the adapter must be told to redraw.
                rv_trackApplicationUar.adapter!!.notifyDataSetChanged()

            } else {

                toast(jsonObject.getString("message"))

            }

        }


    }

}
