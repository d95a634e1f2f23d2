/*
 * Shows the signed-in customer's GST registration change history in a list that can be narrowed to
 * a picked date range. On open it reads the stored user profile and requests the history for that
 * customer with empty date bounds. Pressing Go checks the range, swaps in a fresh list and
 * adapter, and sends a new request. Each response is appended to the list only if that list is
 * still current, so a late reply from an earlier request cannot mix into a newer result.
 */
package com.pelranix.esaypayall.gstfilling

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.GstRegChangesAdapter
import com.pelranix.esaypayall.model.GstRegChangesModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_gst_reg_change_history.*
import org.json.JSONObject

class GstRegChangeHistoryActivity : AppCompatActivity(),AppApiCalls.OnAPICallCompleteListener {
    /**
     * Holds the rows that both the adapter and the response handler use; compareTwoDates replaces
     * it with a new object, and that object's identity is what marks a response as current.
     */
    var gstRegChangesHistoryList=ArrayList<GstRegChangesModel>()
    lateinit var gstRegChangesHistoryModel: GstRegChangesModel
    lateinit var userModel: UserModel
    lateinit var gstRegChangesHistoryAdapter:GstRegChangesAdapter
    /**
     * fromDate and toDate are never reassigned, so they only feed the first request from onCreate
     * as empty strings.
     */
    private var fromDate : String = ""
    private var toDate : String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_reg_change_history)

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // The profile is kept in prefs as a JSON string under "userModel"; its cus_id keys every
        // history request.
        userModel = gson.fromJson(json, UserModel::class.java)
        getGstRegChangesHistory(userModel.cus_id,fromDate,toDate)
        ivBackBtnGstRegChanges.setOnClickListener {
            onBackPressed()
        }
        tvSelectFromDateGstRegChanges.setOnClickListener {
            getDatePicker {date -> tvSelectFromDateGstRegChanges.text = date}
        }
        tvSelectToDateGstRegChanges.setOnClickListener {
            getDatePicker {date -> tvSelectToDateGstRegChanges.text = date}
        }
        rv_GstRegChanges.layoutManager = LinearLayoutManager(this)
        gstRegChangesHistoryAdapter = GstRegChangesAdapter(rv_GstRegChanges.context, gstRegChangesHistoryList)
        rv_GstRegChanges.adapter = gstRegChangesHistoryAdapter

        btnGoGstRegChanges.setOnClickListener {
            compareTwoDates(tvSelectFromDateGstRegChanges.text.toString(),tvSelectToDateGstRegChanges.text.toString())
        }
    }

    fun getDatePicker(callback: (String)->Unit){
        // Get Current Date
        val cldr = Calendar.getInstance()
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr.get(Calendar.MONTH)
        val year = cldr.get(Calendar.YEAR)
        // date picker dialog
        val picker = DatePickerDialog(this,
                DatePickerDialog.OnDateSetListener { view, yearOfPicker, monthOfYear, dayOfMonth ->

                    val selectedDate=yearOfPicker.toString()+"/"+(monthOfYear+1).toString()+"/"+dayOfMonth
                    // Calendar months start at zero, hence the +1, and nothing is zero-padded:
                    // picking month index 2, day 5 yields ".../3/5".
                    callback(selectedDate)
                },
                year,
                month,
                day)
        // Caps the picker at today, so no future date can be chosen.
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }

    /**
     * Parses both labels with the same year/month/day order that getDatePicker writes, then either
     * reloads the list or shows a snackbar.
     */
    fun compareTwoDates(date:String,dateafter:String){
        var convertedDate = Date()
        // Same order as the dates produced by getDatePicker
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")

        try{
            convertedDate = dateFormat.parse(date) as Date
            val convertedDate2 = dateFormat.parse(dateafter) as Date
            // Equal dates are accepted, so a single-day range is valid.
            if (convertedDate2.after(convertedDate) || convertedDate2 == convertedDate){

                // The new list must be assigned before the request, because
                // getGstRegChangesHistory captures the current list; replies to earlier requests
                // then fail the identity check and are dropped.
                gstRegChangesHistoryList=ArrayList<GstRegChangesModel>()
                getGstRegChangesHistory(userModel.cus_id,tvSelectFromDateGstRegChanges.text.toString(),tvSelectToDateGstRegChanges.text.toString())

                // A new adapter is needed because the old one still holds the replaced list.
                rv_GstRegChanges.layoutManager = LinearLayoutManager(this)
                gstRegChangesHistoryAdapter = GstRegChangesAdapter(rv_GstRegChanges.context, gstRegChangesHistoryList)
                rv_GstRegChanges.adapter = gstRegChangesHistoryAdapter


            } else {
                AppCommonMethods.onSNACK(rl_main,"Invalid date")
            }
        }catch (e: ParseException){
            e.printStackTrace()
            // A ParseException means a label does not hold a picked date yet, so the user is asked
            // to pick both.
            AppCommonMethods.onSNACK(rl_main,"Select both dates")
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back always reopens SelectGstHistory and finishes this screen instead of only popping
        // it.
        startActivity(Intent(this, SelectGstHistory::class.java))
        finish()
    }

    private fun getGstRegChangesHistory(cus_id: String,fromDate:String,toDate:String) {
            pb_GstRegChanges.visibility=View.VISIBLE
            if (AppCommonMethods(this).isNetworkAvailable()) {
                // Remembers which list this request belongs to.
                val targetList = gstRegChangesHistoryList
                val mAPIcall = AppApiCalls(this, "GET_GST_REGCHANGES_HISTORY", object : AppApiCalls.OnAPICallCompleteListener {
                    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
                        // Forwards only while targetList is the same object (===) as the current
                        // list.
                        if (targetList === gstRegChangesHistoryList) this@GstRegChangeHistoryActivity.onAPICallCompleteListner(item, flag, result)
                    }
                })
                mAPIcall.getGstRegChangesHistory(cus_id,fromDate,toDate)
            } else {
                pb_GstRegChanges.visibility=View.GONE
                toast(getString(R.string.error_internet))
            }
        }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        // The flag match is case-sensitive.
        if (flag.equals("GET_GST_REGCHANGES_HISTORY", false)) {
            pb_GstRegChanges.visibility=View.GONE
            Log.e("GST_REGCHANGES_HISTORY", result)
            val jsonObject = JSONObject(result)
                val status = jsonObject.getString("status")
                Log.e("status", status)
                // Any status text that contains "true" counts as success.
                if (status.contains("true")) {
                    var messageCode= jsonObject.getJSONArray("message")
                    // An empty array gives the range 0..-1, so nothing is added, but the adapter
                    // is still notified.
                    for (i in 0..messageCode.length()-1) {
                        val notifyObjJson = messageCode.getJSONObject(i)
                        gstRegChangesHistoryModel = Gson().fromJson(notifyObjJson.toString(), GstRegChangesModel::class.java)
                        // Rows are appended and never cleared here; a reload starts from the fresh
                        // list made in compareTwoDates.
                        gstRegChangesHistoryList.add(gstRegChangesHistoryModel)
                    }

                    rv_GstRegChanges.adapter!!.notifyDataSetChanged()

                }else {
                    // On failure, "message" is read as a plain string and shown as a toast.
                    toast(jsonObject.getString("message"))
                }
        }
    }
}
