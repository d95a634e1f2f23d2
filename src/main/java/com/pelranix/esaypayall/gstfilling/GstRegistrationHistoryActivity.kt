/*
 * Shows a customer's GST registration history in a list and lets the user narrow it to a date
 * range. On start it reads the stored user JSON, requests the history with empty dates and binds a
 * RecyclerView adapter to gstHistoryList. The Go button checks the two picked dates, swaps in a
 * fresh list and adapter, and requests again. Each result arrives in onAPICallCompleteListner,
 * which parses the JSON, appends rows to gstHistoryList and refreshes the adapter, but only while
 * gstHistoryList is still the list that was current when that request was made.
 */
package com.pelranix.esaypayall.gstfilling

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
import com.pelranix.esaypayall.adapters_recyclerview.GstRegHistoryAdapter
import com.pelranix.esaypayall.model.GstRegHistoryModel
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

class GstRegistrationHistoryActivity : AppCompatActivity(),AppApiCalls.OnAPICallCompleteListener {

    /**
     * Both stay empty; they are only used for the first, unfiltered request made from onCreate.
     */
    var fromDate:String=""
    var toDate:String=""
    /**
     * The adapter and the response handler must share this exact instance, since rows are appended
     * here and the adapter is notified afterwards.
     */
    var gstHistoryList = ArrayList<GstRegHistoryModel>()
    lateinit var gstRegHistoryModel: GstRegHistoryModel
    lateinit var gstHistoryAdapter:GstRegHistoryAdapter
    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_registration_history)

        val gson=Gson()
        val json=AppPrefs.getStringPref("userModel",this)
        // The user JSON is read back into a UserModel, and its cus_id is sent with every history
        // request.
        userModel=gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtnGstHistory).setOnClickListener {
            onBackPressed()
        }

        getGstRegHistory(userModel.cus_id,fromDate,toDate)

        findViewById<TextView>(R.id.tvSelectFromDateGstReg).setOnClickListener {
            getDatePicker { date ->
                findViewById<TextView>(R.id.tvSelectFromDateGstReg).text=date
            }
        }

        findViewById<TextView>(R.id.tvSelectToDateGstReg).setOnClickListener {
            getDatePicker { date ->
                findViewById<TextView>(R.id.tvSelectToDateGstReg).text=date
            }
        }

        findViewById<RecyclerView>(R.id.rv_gstRegHistory).layoutManager=LinearLayoutManager(this)
        // This adapter wraps the list that the first request, started above, will fill.
        gstHistoryAdapter=GstRegHistoryAdapter(findViewById<RecyclerView>(R.id.rv_gstRegHistory).context,gstHistoryList)
        findViewById<RecyclerView>(R.id.rv_gstRegHistory).adapter=gstHistoryAdapter

        findViewById<Button>(R.id.btnGoGstReg).setOnClickListener {
            compareTwoDates(findViewById<TextView>(R.id.tvSelectFromDateGstReg).text.toString(),
                findViewById<TextView>(R.id.tvSelectToDateGstReg).text.toString())
        }

    }

    /**
     * The picker opens on today and hands the chosen date to the callback as a year/month/day
     * string.
     */
    fun getDatePicker(callback: (date: String) -> Unit) {
        val cldr = Calendar.getInstance()
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr.get(Calendar.MONTH)
        val year = cldr.get(Calendar.YEAR)
        // date picker dialog
        val picker = DatePickerDialog(
            this@GstRegistrationHistoryActivity,
            { _, selectedYear: Int, monthOfYear, dayOfMonth ->
                var monthReturn: String = (monthOfYear + 1).toString()
                var dayReturn: String = dayOfMonth.toString()
                // The month from the picker counts from zero, hence the +1, and nothing is
                // zero-padded: picking 5 March 2024 gives "2024/3/5".
                val selectedDate = "$selectedYear/$monthReturn/$dayReturn"
                callback.invoke(selectedDate)
            },
            year,
            month,
            day
        )
        // Dates after the current moment cannot be chosen.
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }

    fun compareTwoDates(date: String, dateafter: String) {
        // same pattern as the dates written by getDatePicker
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        var strDate = Date()
        var endDate = Date()
        try {
            strDate = dateFormat.parse(date)
            endDate = dateFormat.parse(dateafter)
            // The range is rejected only when the end is strictly before the start, so equal dates
            // pass. For example, from 2024/3/10 to 2024/3/5 shows "Invalid date" and sends no
            // request.
            if (!endDate.after(strDate) && endDate != strDate) {
                AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main),"Invalid date")
            }else{
                // A new list is assigned before the request so that the identity check in
                // getGstRegHistory drops responses from earlier requests and old rows do not pile
                // up.
                gstHistoryList=ArrayList()
                getGstRegHistory(
                    userModel.cus_id,
                    findViewById<TextView>(R.id.tvSelectFromDateGstReg).text.toString(),
                    findViewById<TextView>(R.id.tvSelectToDateGstReg).text.toString()
                )
                findViewById<RecyclerView>(R.id.rv_gstRegHistory).layoutManager=LinearLayoutManager(this)
                // The previous adapter still holds the old list, so a new one is built around the
                // fresh list.
                gstHistoryAdapter=GstRegHistoryAdapter(findViewById<RecyclerView>(R.id.rv_gstRegHistory).context,gstHistoryList)
                findViewById<RecyclerView>(R.id.rv_gstRegHistory).adapter=gstHistoryAdapter
            }
        } catch (e: ParseException) {
            // If either TextView does not hold a parsable date, nothing is requested and a
            // message is shown.
            e.printStackTrace()
            AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main),"Invalid date")
        }
    }

    private fun getGstRegHistory(
        cus_id: String,
        fromDate: String,
        toDate: String
    ) {
        // The spinner is shown first and hidden again either on the no-network path or when a
        // response is handled.
        findViewById<ProgressBar>(R.id.pb_GstReghistory).visibility= View.VISIBLE
        if(!AppCommonMethods(this).isNetworkAvailable())
        {
            findViewById<ProgressBar>(R.id.pb_GstReghistory).visibility= View.GONE
            val string = this.getString(R.string.error_internet)
            toast(string)
        }
        else{
            // This captures which list instance this request belongs to.
            val targetList = gstHistoryList
            val mAPIcall= AppApiCalls(this,"GET_GST_REG_HISTORY", object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    // The reference comparison lets a response through only if compareTwoDates has
                    // not swapped the list since this request began; otherwise the response is
                    // ignored and the spinner stays as it is.
                    if (targetList === gstHistoryList) this@GstRegistrationHistoryActivity.onAPICallCompleteListner(item, flag, result)
                }
            })
            mAPIcall.getGstRegHistory(cus_id,fromDate,toDate)
        }
    }

    /**
     * After the default back handling, this opens SelectGstHistory and closes this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent=Intent(this@GstRegistrationHistoryActivity,SelectGstHistory::class.java)
        startActivity(intent)
        finish()
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        when(flag){
            "GET_GST_REG_HISTORY" -> {
                findViewById<ProgressBar>(R.id.pb_GstReghistory).visibility= View.GONE
                Log.e("GET_GST_REG_HISTORY",result)
                val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                // This is a substring test, so any status text containing "true" counts as
                // success.
                if (status.contains("true")) {
                    val messageCode = jsonObject.getJSONArray("message")
                    for (i in 0  until messageCode.length()) {
                        val notifyObjJson = messageCode.getJSONObject(i)
                        val gson = Gson()
                        // Each array element is converted back to text and mapped to the model;
                        // the field ends up holding only the last row parsed.
                        gstRegHistoryModel =gson.fromJson(notifyObjJson.toString(), GstRegHistoryModel::class.java)
                        // Rows are only ever appended, so a clean list depends on compareTwoDates
                        // having swapped in an empty one.
                        gstHistoryList.add(gstRegHistoryModel)
                    }
                    findViewById<RecyclerView>(R.id.rv_gstRegHistory).adapter!!.notifyDataSetChanged()
                }else{
                    // On failure the "message" field is read as a plain string, not as an array.
                    val string = jsonObject.getString("message")
                    toast(string)
                }
            }
        }
    }

}
