/*
 * Lists GST return filings for the user saved in preferences, first with empty dates and then for
 * a range picked with two date dialogs. onCreate loads the user, starts the first fetch and binds
 * an adapter to gstReturnHistoryList. The Go button passes both label texts to compareTwoDates,
 * which checks the range, swaps in a fresh list and adapter, and fetches again. Each reply reaches
 * onAPICallCompleteListner, which turns every JSON entry into a model, appends it to the current
 * list and refreshes the view; a wrapper listener drops replies whose list was replaced meanwhile.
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
import com.pelranix.esaypayall.adapters_recyclerview.GstReturnHistoryAdapter
import com.pelranix.esaypayall.model.GstReturnHistoryModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class GstReturnHistoryActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    /**
     * Both stay empty; only the first fetch in onCreate sends them, while filtered fetches read
     * the date labels instead.
     */
    var fromDate = ""
    var toDate = ""
    lateinit var gstReturnHistoryModel: GstReturnHistoryModel
    lateinit var gstReturnHistoryAdapter: GstReturnHistoryAdapter
    lateinit var userModel: UserModel
    /**
     * Shared with the adapter by reference, so appends show after a refresh; compareTwoDates
     * replaces the object, and its identity is what marks older replies as stale.
     */
    var gstReturnHistoryList = ArrayList<GstReturnHistoryModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_return_history)

        //Get USer Details From Shared Preference
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        //Get GET_GST_RETURN_HISTORY
        getGstReturnHistory(userModel.cus_id, fromDate, toDate)

        findViewById<ImageView>(R.id.ivBackBtnGR).setOnClickListener {
            onBackPressed()
        }

        //Click to get From date
        findViewById<TextView>(R.id.tvSelectFromDateGR).setOnClickListener {
            // The picked date is written into the label itself, and that text is what the Go
            // button later parses.
            getDatePicker { date -> findViewById<TextView>(R.id.tvSelectFromDateGR).setText(date) }
        }

        //Click to get To date
        findViewById<TextView>(R.id.tvSelectToDateGstGR).setOnClickListener {
            getDatePicker { date -> findViewById<TextView>(R.id.tvSelectToDateGstGR).setText(date) }
        }

        //Initialize Gst Return History RecyclerView
        var recyclerView = findViewById<RecyclerView>(R.id.rv_GR)
        recyclerView.layoutManager = LinearLayoutManager(this)
        gstReturnHistoryAdapter = GstReturnHistoryAdapter(recyclerView.context, gstReturnHistoryList)
        findViewById<RecyclerView>(R.id.rv_GR).adapter = gstReturnHistoryAdapter

        findViewById<Button>(R.id.btnGoGR).setOnClickListener {
            compareTwoDates(findViewById<TextView>(R.id.tvSelectFromDateGR).text.toString(),
                    findViewById<TextView>(R.id.tvSelectToDateGstGR).text.toString())
        }
    }

    /**
     * Opens a dialog set to today and hands back year/month/day, adding one because the picker
     * counts months from zero: month index 2 and day 5 give text ending "/3/5", unpadded, which
     * the yyyy/MM/dd parser still accepts.
     */
    fun getDatePicker(callback: (String) -> Unit) {
        val cldr = Calendar.getInstance()
        var day = cldr[Calendar.DAY_OF_MONTH]
        var month = cldr[Calendar.MONTH]
        var year = cldr[Calendar.YEAR]
        val picker = DatePickerDialog(this,
                { _, y, monthOfYear, dayOfMonth -> callback("$y/${monthOfYear + 1}/$dayOfMonth") }, year, month, day)
        // Caps selection at the current moment, so no future date can be chosen.
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }

    /**
     * Both strings must be in yyyy/MM/dd form. If either label still holds its unpicked text,
     * parse throws, a snackbar asks for both dates and no request is made. A same-day range is
     * accepted.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        var convertedDate = Date()
        var convertedDate2 = Date()
        try {
            convertedDate = dateFormat.parse(date)
            convertedDate2 = dateFormat.parse(dateafter)
            if (convertedDate2.after(convertedDate) || convertedDate2.equals(convertedDate)) {
                // The new list exists before fetching so the request captures it as its target,
                // and any reply still pending for the old list gets dropped.
                gstReturnHistoryList=ArrayList<GstReturnHistoryModel>()
                getGstReturnHistory(userModel.cus_id, findViewById<TextView>(R.id.tvSelectFromDateGR).text.toString(), findViewById<TextView>(R.id.tvSelectToDateGstGR).text.toString())
                //Initialize Gst Return History RecyclerView
                var recyclerView = findViewById<RecyclerView>(R.id.rv_GR)
                recyclerView.layoutManager = LinearLayoutManager(this)
                // Rebuilt around the new list, since the old adapter still points at the replaced
                // one and would never see the new rows.
                gstReturnHistoryAdapter = GstReturnHistoryAdapter(recyclerView.context, gstReturnHistoryList)
                findViewById<RecyclerView>(R.id.rv_GR).adapter = gstReturnHistoryAdapter
            } else {
                AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Invalid date")
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            AppCommonMethods.onSNACK(findViewById<RelativeLayout>(R.id.rl_main), "Please select both dates")
        }
    }

    /**
     * Shows the progress bar until the reply handler or the offline branch hides it, then asks for
     * the user's history under the GET_GST_RETURN_HISTORY flag.
     */
    private fun getGstReturnHistory(cus_id: String,fromDate:String,toDate:String) {
        findViewById<ProgressBar>(R.id.pb_Gr).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            val targetList = gstReturnHistoryList
            val mAPIcall = AppApiCalls(this, "GET_GST_RETURN_HISTORY", object : AppApiCalls.OnAPICallCompleteListener {
                override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                    // Forwards only while gstReturnHistoryList is still the object captured at
                    // request time; once compareTwoDates replaces it, this reply is ignored.
                    if (targetList === gstReturnHistoryList) this@GstReturnHistoryActivity.onAPICallCompleteListner(item, flag, result)
                }
            })
            mAPIcall.getGstReturnHistory(cus_id,fromDate,toDate)
        } else {
            findViewById<ProgressBar>(R.id.pb_Gr).visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back from either path opens the GST history selection screen and finishes this one.
        startActivity(Intent(this, SelectGstHistory::class.java))
        finish()
    }


    /**
     * The status check is a substring match, so any status text containing "true" counts as
     * success.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_GST_RETURN_HISTORY")) {
            findViewById<ProgressBar>(R.id.pb_Gr).visibility = View.GONE
            Log.e("GET_GST_RETURN_HISTORY", result)

            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                val messageCode = jsonObject.getJSONArray("message")
                //using length() function we get the length of the JSONArray object.
                //it'll return the length of the Json Array
                for (i in 0 until messageCode.length()) {

                    //to get each object within the JSONArray we need to again create an object
                    //so we're getting json object for each iteration
                    val notifyObjJson = messageCode.getJSONObject(i)

                    //Parse each entry into a GstReturnHistoryModel
                    gstReturnHistoryModel = Gson().fromJson(notifyObjJson.toString(), GstReturnHistoryModel::class.java)
                    // Entries are appended to whichever list is current; an empty message array
                    // adds nothing and leaves a fresh list blank.
                    gstReturnHistoryList.add(gstReturnHistoryModel)
                }

                // Refreshes the adapter installed on the view, which holds this same list object,
                // so the appended rows appear.
                findViewById<RecyclerView>(R.id.rv_GR).adapter!!.notifyDataSetChanged()
            } else {
                // On failure the message field is read as a single string and shown as a toast.
                toast(this, jsonObject.getString("message"))
            }
        }
    }
}
