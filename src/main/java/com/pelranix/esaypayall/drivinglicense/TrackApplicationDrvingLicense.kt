/*
 * Lists the stored customer's driving-licence applications and lets the user narrow them to a date
 * range. onCreate loads the user from preferences and requests the history with the initial
 * fromDate and toDate. It then binds a RecyclerView to trackApplicationList. The two date pickers
 * only fill text views, and the Go button checks their order before it reissues the request with a
 * fresh list and adapter. Replies come back through onAPICallCompleteListner, which parses the
 * JSON message array and appends rows to the current list.
 */
package com.pelranix.esaypayall.drivinglicense

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.TrackApplicationAdapter
import com.pelranix.esaypayall.model.TrackDlModelClass
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

class TrackApplicationDrvingLicense : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * These are never reassigned. Only the first request uses them, and filtered requests read the
     * two text views instead.
     */
    var fromDate = ""
    var toDate = ""

    lateinit var trackApplicationAdapter: TrackApplicationAdapter
    lateinit var userModel: UserModel
    lateinit var trackDlModelClass: TrackDlModelClass
    /**
     * This list is shared by the adapter and the reply handler. Each filtered search replaces it
     * rather than clearing it, and its identity is what lets stale replies be dropped.
     */
    var trackApplicationList = ArrayList<TrackDlModelClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_application_drving_license)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this@TrackApplicationDrvingLicense)
        // This needs a user saved under "userModel", and its cus_id keys every history request.
        userModel = gson.fromJson(json, UserModel::class.java)

        // The request captures this same list object, which the adapter receives below, so rows
        // from this reply show up once notifyDataSetChanged runs.
        getDrivingApplicationHistory(userModel.cus_id, fromDate, toDate)


        findViewById<TextView>(R.id.tvSelectFromDate).setOnClickListener {
            getDatePicker { date ->
                findViewById<TextView>(R.id.tvSelectFromDate).text = date

            }
        }
        findViewById<TextView>(R.id.tvSelectToDate).setOnClickListener {
            getDatePicker { date ->

                findViewById<TextView>(R.id.tvSelectToDate).text = date

            }

        }
        findViewById<ImageView>(R.id.ivTrackApplication).setOnClickListener {
            onBackPressed()
        }

        findViewById<RecyclerView>(R.id.rv_track_application).layoutManager = LinearLayoutManager(this)
        trackApplicationAdapter = TrackApplicationAdapter(findViewById<RecyclerView>(R.id.rv_track_application).context, trackApplicationList)
        findViewById<RecyclerView>(R.id.rv_track_application).adapter = trackApplicationAdapter


        findViewById<Button>(R.id.btnGodl).setOnClickListener {
            compareTwoDates(findViewById<TextView>(R.id.tvSelectFromDate).text.toString(), findViewById<TextView>(R.id.tvSelectToDate).text.toString())
        }

    }


    fun getDatePicker(callback: (String) -> Unit) {
        val cldr = Calendar.getInstance()
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr.get(Calendar.MONTH)
        val year = cldr.get(Calendar.YEAR)
        // monthOfYear is zero-based, hence the +1. Parts are not zero-padded, so a pick of 5 March
        // gives year/3/5, which the "yyyy/MM/dd" parser in compareTwoDates still reads.
        val picker = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, yearOfPicker, monthOfYear, dayOfMonth ->
            val selectedDate = "" + yearOfPicker + "/" + (monthOfYear + 1) + "/" + dayOfMonth
            callback(selectedDate)
        }, year, month, day)
        // Dates after today cannot be picked.
        picker.datePicker.maxDate = System.currentTimeMillis()

        picker.show()

    }

    /**
     * Requests history only when the to-date equals or follows the from-date. If either text fails
     * to parse, for example a field never picked, the ParseException is caught and a snackbar asks
     * for both dates.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        // Same order as the dates written by getDatePicker
        val dateFormat = SimpleDateFormat("yyyy/MM/dd");
        var c1 = Date()
        var c2 = Date()
        try {
            c1 = dateFormat.parse(date)
            c2 = dateFormat.parse(dateafter)
            // Equal dates pass, so a one-day range such as 2023/3/5 to 2023/3/5 is requested.
            if (c2.after(c1) || c2.equals(c1)) {
                // A fresh list and adapter make the filtered results replace the earlier ones
                // rather than append to them. A reply to a request made for an earlier list is
                // dropped, so it cannot fill this one.
                trackApplicationList = ArrayList()
                // The list must be replaced before this call, because the call captures the
                // current list as its target. If the list were replaced afterwards, this reply
                // would fail the identity check and be dropped.
                getDrivingApplicationHistory(userModel.cus_id, findViewById<TextView>(R.id.tvSelectFromDate).text.toString(), findViewById<TextView>(R.id.tvSelectToDate).text.toString())

                // The old adapter still holds the old list, so a new one is bound to the new list.
                findViewById<RecyclerView>(R.id.rv_track_application).layoutManager = LinearLayoutManager(this)
                trackApplicationAdapter = TrackApplicationAdapter(findViewById<RecyclerView>(R.id.rv_track_application).context, trackApplicationList)
                findViewById<RecyclerView>(R.id.rv_track_application).adapter = trackApplicationAdapter

            } else {
                AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Please select both dates")
        }
    }

    private fun getDrivingApplicationHistory(cus_id: String, fromDate: String, toDate: String) {
        // A response hides the bar, or the no-network branch below.
        findViewById<ProgressBar>(R.id.pb_trackdl).visibility = View.VISIBLE
        if (AppCommonMethods(this@TrackApplicationDrvingLicense).isNetworkAvailable) {
            // The list is captured by identity at request time.
            val targetList = trackApplicationList
            val mAPIcall = AppApiCalls(this@TrackApplicationDrvingLicense, "GET_LICENSE_HISTORY", object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    // A reply passes only if no newer search has replaced the list since. For
                    // example, tapping Go twice quickly drops the first reply, and only the second
                    // hides the progress bar and fills rows.
                    if (targetList === trackApplicationList) this@TrackApplicationDrvingLicense.onAPICallCompleteListner(item, flag, result)
                }
            })
            mAPIcall.getDrivingApplicationHistory(cus_id, fromDate, toDate)
        } else {
            findViewById<ProgressBar>(R.id.pb_trackdl).visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Only the history flag is handled. Any other flag leaves the progress bar and list
        // untouched.
        if (flag == "GET_LICENSE_HISTORY") {
            findViewById<ProgressBar>(R.id.pb_trackdl).visibility = View.GONE
            Log.e("GET_LICENSE_HISTORY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                val messageCode = jsonObject.getJSONArray("message")
                for (i in 0 until messageCode.length()) {
                    val notifyObjJson = messageCode.getJSONObject(i)
                    trackDlModelClass = Gson().fromJson(notifyObjJson.toString(), TrackDlModelClass::class.java)
                    // Rows are appended without clearing. This does not duplicate rows, because
                    // each accepted reply targets a list created just for its request.
                    trackApplicationList.add(trackDlModelClass)
                }
                // The attached adapter holds trackApplicationList, so it redraws with the appended
                // rows.
                findViewById<RecyclerView>(R.id.rv_track_application).adapter!!.notifyDataSetChanged()
            } else {
                // On failure, "message" is read as a string, whereas on success it is read as an
                // array.
                toast(this, jsonObject.getString("message"))
            }
        }
    }

    /**
     * As in the menu, back explicitly starts the driving-licence menu and finishes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectDrivingLicenseActivity::class.java))
        finish()
    }
}
