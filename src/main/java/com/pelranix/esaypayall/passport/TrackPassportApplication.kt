/*
 * Shows a customer's passport application history in a list and lets them filter it by a from/to
 * date range. On create it reads the saved user JSON from preferences, sends a history request
 * with empty dates, and attaches an adapter bound to the field list. The Go button checks the
 * range, swaps in a fresh list and adapter, then requests again. The network callback parses the
 * reply's "message" array into models, appends them to the current list and refreshes the adapter,
 * while Go stays disabled until that reply arrives.
 */
package com.pelranix.esaypayall.passport

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.TrackPassportApplicationAdapter
import com.pelranix.esaypayall.model.PassportReportModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_track_passport_application.*
import org.json.JSONObject

class TrackPassportApplication : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var trackPassportAdapter: TrackPassportApplicationAdapter
    lateinit var trackPassportModel: PassportReportModel
    lateinit var userModel: UserModel
    /**
     * Both stay empty and are only used by the first request in onCreate; the Go path reads the
     * text views, and the method parameters shadow these names.
     */
    var fromDate: String = ""
    var toDate: String = ""
    /**
     * The list the current adapter shows; compareTwoDates replaces it with a new one before each
     * search so earlier rows are dropped rather than mixed in.
     */
    var trackPassportModelClassList: ArrayList<PassportReportModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_passport_application)

        ivBackBtnpp.setOnClickListener {
            onBackPressed()
        }
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Must be set before any request, because every call passes userModel.cus_id.
        userModel = gson.fromJson<UserModel>(json, UserModel::class.java)

        getPassportApplicationHistory(userModel.cus_id, fromDate, toDate)
        rv_track_applicationPP.layoutManager = LinearLayoutManager(this)
        trackPassportAdapter =
            TrackPassportApplicationAdapter(rv_track_applicationPP.context, trackPassportModelClassList)
        rv_track_applicationPP.adapter = trackPassportAdapter



        tvSelectFromDatePP.setOnClickListener {
            getDatePicker {
                tvSelectFromDatePP.text = it
            }

        }

        tvSelectToDatePP.setOnClickListener {
            getDatePicker {
                tvSelectToDatePP.text = it
            }

        }

        btnGoPP.setOnClickListener {
            compareTwoDates(tvSelectFromDatePP.text.toString(), tvSelectToDatePP.text.toString())
        }

    }

    /**
     * Opens on today's date and reports the chosen date as text through the callback.
     */
    fun getDatePicker(callback: (String) -> Unit) {
        val cldr = Calendar.getInstance()
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr.get(Calendar.MONTH)
        val year = cldr.get(Calendar.YEAR)
        // date picker dialog
        val picker = DatePickerDialog(
            this, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                val selectedDate = "$selectedYear/${selectedMonth + 1}/$selectedDay"
                callback(selectedDate)
            }, year, month, day
        )
        // Caps the picker at the current time so no future date can be picked.
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }
    fun compareTwoDates(date:String, dateafter:String) {

        // same year/month/day order the date picker writes
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        val strDate = Date()
        val endDate = Date()

        try {
            // Text that is not a picked date throws ParseException, and the search is skipped with
            // a snackbar asking for both dates.
            val convertedDate = dateFormat.parse(date)
            val convertedDate2 = dateFormat.parse(dateafter)
            // Equal dates pass, so a one-day range is allowed; an end before the start only shows
            // "Invalid date".
            if (convertedDate2.after(convertedDate) || convertedDate2.equals(convertedDate)) {
                // The new list is created before the request so the callback's adds land in the
                // list the new adapter is bound to.
                trackPassportModelClassList = arrayListOf()
                getPassportApplicationHistory(userModel.cus_id, tvSelectFromDatePP.text.toString(), tvSelectToDatePP.text.toString())
                rv_track_applicationPP.layoutManager = LinearLayoutManager(this)
                trackPassportAdapter =
                    TrackPassportApplicationAdapter(rv_track_applicationPP.context, trackPassportModelClassList)
                rv_track_applicationPP.adapter = trackPassportAdapter

            } else {
                AppCommonMethods.onSNACK(rl_main, "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            AppCommonMethods.onSNACK(rl_main, "Please select both dates")
        }

    }

    private fun getPassportApplicationHistory(cus_id: String, fromDate: String, toDate: String) {
        pb_historyPP.visibility = View.VISIBLE
        // When offline the spinner is hidden again and only a toast is shown; the Go button is
        // left enabled.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // Re-enabled in the callback, so a second tap can't start another request whose rows
            // would be appended to the same list.
            btnGoPP.isEnabled = false
            val apiCall = AppApiCalls(this, "GET_PASSPORT_HISTORY", this)
            apiCall.getPassportApplicationHistory(cus_id, fromDate, toDate)
        } else {
            pb_historyPP.visibility = View.GONE
            val string = getString(R.string.error_internet)
            toast(string)
        }
    }

    /**
     * Only the "GET_PASSPORT_HISTORY" flag is handled. A status containing "true" means "message"
     * is an array of records; any other status means "message" is a text to toast.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_PASSPORT_HISTORY")) {
            pb_historyPP.visibility = View.GONE
            btnGoPP.isEnabled = true
            Log.e("GET_PASSPORT_HISTORY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val messageCode = jsonObject.getJSONArray("message")
                val length = messageCode.length()
                for (i in 0 until length) {
                    val notifyObjJson = messageCode.getJSONObject(i)
                    trackPassportModel =
                        Gson().fromJson<PassportReportModel>(notifyObjJson.toString(), PassportReportModel::class.java)
                    // Rows are added to whatever list the field holds at reply time, the same one
                    // the attached adapter was given.
                    trackPassportModelClassList.add(trackPassportModel)
                }
                rv_track_applicationPP.adapter!!.notifyDataSetChanged()
            } else {
                val string = jsonObject.getString("message")
                toast(string)
            }
        }
    }

    /**
     * After the default back handling it opens SelectPassportActivity and finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectPassportActivity::class.java))
        finish()

    }
}
