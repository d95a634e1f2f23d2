/*
 * Lists a customer's FSSAI application history and lets the user narrow it by date range. onCreate
 * reads the stored user from the "userModel" preference with Gson, requests history with empty
 * from and to dates, and binds trackFssaiModelClassList to the RecyclerView through
 * TrackFssaiAdapter. The Go button checks the picked dates in compareTwoDates, which replaces the
 * list and adapter and sends a new request for the chosen range. Each GET_FSSAI_HISTORY response
 * clears whatever list the field holds at that moment, refills it from the JSON "message" array
 * and notifies the RecyclerView's adapter.
 */
package com.pelranix.esaypayall.fssai

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.TrackFssaiAdapter
import com.pelranix.esaypayall.model.TrackFssaiModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_track_application_history.*

import org.json.JSONObject

class TrackFssaiApplicationHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener{

    lateinit var userModel: UserModel
    lateinit var trackFssaiAdapter: TrackFssaiAdapter
    lateinit var trackFssaiModel: TrackFssaiModel
    /**
     * Shared by the adapter and the response handler: the handler changes this list in place, so
     * rows appear only in an adapter built on the same instance.
     */
    var trackFssaiModelClassList : ArrayList<TrackFssaiModel> = ArrayList()
    /**
     * Never reassigned, so fromDate and toDate stay empty; they serve only as the range of the
     * first request in onCreate, while later requests read the dates from the text views.
     */
    var fromDate : String = ""
    var toDate : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_application_history)

        ivBackBtnFssai.setOnClickListener {
            onBackPressed()
        }

        //getUserModel
        val gson = Gson()
        // The JSON saved under "userModel" is mapped back to a UserModel, whose cus_id identifies
        // the customer in every history request.
        var json: String? = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson<UserModel>(json, UserModel::class.java)

        //request api
        getFssaiRegistrationHistory(userModel.cus_id,fromDate,toDate)

        // recyclerview Rv_track_Application
        rv_track_applicationFssai.layoutManager = LinearLayoutManager(this)
        trackFssaiAdapter = TrackFssaiAdapter(rv_track_applicationFssai.context, trackFssaiModelClassList)
        rv_track_applicationFssai.adapter = trackFssaiAdapter

        //date selection
        tvSelectFromDateFssai.setOnClickListener {
            // Picking a date only writes it into the text view; nothing is requested until Go is
            // pressed.
            getDatePicker{
                var formattedDate = it
                tvSelectFromDateFssai.setText(formattedDate)
            }
        }

        tvSelectToDateFssai.setOnClickListener {
            getDatePicker{
                var formattedDate = it
                tvSelectToDateFssai.setText(formattedDate)

            }
        }

        btnGoFssai.setOnClickListener {
            compareTwoDates(tvSelectFromDateFssai.text.toString(),tvSelectToDateFssai.text.toString())
        }


    }

    /**
     * Opens a date dialog preset to today, with days after today blocked by setMaxDate. The choice
     * goes to callback as year/month/day with a 1-based month and no zero padding: monthOfYear 0
     * becomes month 1, and a single-digit day stays one digit.
     */
    fun getDatePicker(callback:(String) -> Unit){
        val cldr = Calendar.getInstance()
        val day = cldr[Calendar.DAY_OF_MONTH]
        val month = cldr[Calendar.MONTH]
        val year = cldr[Calendar.YEAR]
        // The lambda's year parameter shadows the outer year, so the text uses the picked year,
        // not the current one.
        val picker =  DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            val selectedDate = "$year/${monthOfYear + 1}/$dayOfMonth"
            callback(selectedDate)
        }, year, month, day)
        picker.getDatePicker().setMaxDate(System.currentTimeMillis())
        picker.show()
    }

    /**
     * Both arguments must be in year/month/day order. Text that doesn't parse ends in the
     * ParseException catch, which asks for both dates, and no request is made.
     */
    fun compareTwoDates(date : String, dateafter : String) {
        // same order as the dates written by getDatePicker
        val sdf = SimpleDateFormat("yyyy/MM/dd")
        // Both start as the current time but are replaced by the parsed values before any
        // comparison.
        var strDate: Date? = Date()
        var endDate: Date? = Date()
        try {
            strDate = sdf.parse(date)
            endDate = sdf.parse(dateafter)
            // Equal dates pass, so a single-day range is allowed; an end before the start shows
            // "Invalid date" and sends no request.
            if (endDate.after(strDate) || endDate.equals(strDate)) {
                // here adapter get set on recyclerview

                // Api call
                // extract the date of the "to" and "from"
                trackFssaiModelClassList = ArrayList()
                // A fresh list is assigned just before this call so the adapter built below and
                // the response handler work on the same instance; the range is sent as the text
                // from the views, in the picker's unpadded form.
                getFssaiRegistrationHistory(userModel.cus_id,tvSelectFromDateFssai.text.toString(),tvSelectToDateFssai.text.toString())

                // recyclerview Rv_track_Application
                rv_track_applicationFssai.layoutManager = LinearLayoutManager(this)
                trackFssaiAdapter = TrackFssaiAdapter(rv_track_applicationFssai.context, trackFssaiModelClassList)
                rv_track_applicationFssai.adapter = trackFssaiAdapter

            } else {
                AppCommonMethods.onSNACK(rl_main, "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            AppCommonMethods.onSNACK(rl_main, "Please select both dates")
        }
    }



    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this,SelectFssaiActivity::class.java)
        startActivity(intent)
        finish()
    }


    // Api calls
    private fun getFssaiRegistrationHistory(cus_id: String, fromDate: String, toDate: String) {
        // The spinner stays visible until a GET_FSSAI_HISTORY response arrives or the network
        // check fails.
        pb_historyPP.visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {

            var m_apiCalls = AppApiCalls(this,"GET_FSSAI_HISTORY",this)
            m_apiCalls.getFssaiRegistrationHistory(cus_id, fromDate, toDate)
        }else{
            pb_historyPP.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }


    /**
     * When the status contains "true", rows replace the old ones; otherwise the "message" text is
     * shown as a toast and the list keeps its previous rows.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "GET_FSSAI_HISTORY") {
            pb_historyPP.visibility = View.GONE


            Log.e("GET_FSSAI_HISTORY", result)
            val obj = JSONObject(result)
            val statusCode = obj.getString("status")
            Log.e("status",statusCode)
            if (statusCode.contains("true")) {
                val m_jsonArray = obj.getJSONArray("message")

                // Gson maps each element of "message" to a TrackFssaiModel and appends it to the
                // list, which is emptied first so each response shows only its own rows.
                trackFssaiModelClassList.clear()
                for (i in 0 until m_jsonArray.length()) {
                    val notifyObjJson = m_jsonArray.getJSONObject(i)
                    trackFssaiModel = Gson().fromJson(notifyObjJson.toString(), TrackFssaiModel::class.java)
                    trackFssaiModelClassList.add(trackFssaiModel)
                }
                // This notifies whichever adapter the RecyclerView holds, which is the one built
                // on the list just refilled.
                rv_track_applicationFssai.adapter!!.notifyDataSetChanged()

            }else {
                toast(this, obj.getString("message"))
            }
        }
    }


}
