/*
 * Shows a customer's ITR filing history in a list and lets the user narrow it to a from/to date
 * range. onCreate reads the stored user from preferences and requests the history with empty
 * dates. The Go button runs compareTwoDates, which checks the range and requests again. Each
 * request goes through getItrHistory to AppApiCalls. The reply arrives in onAPICallCompleteListner
 * tagged "GET_ITR_HISTORY", which appends the parsed rows to itrHistoryList and refreshes the
 * adapter.
 */
package com.pelranix.esaypayall.gstfilling

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.ItrHistoryAdapter
import com.pelranix.esaypayall.model.ItrHistoryModelclass
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_itr_history.*
import org.json.JSONObject

class ItrHistoryActivity : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener {

    lateinit var itrHistoryModel: ItrHistoryModelclass
    lateinit var userModel: UserModel
    lateinit var itrHistoryAdapter: ItrHistoryAdapter

    /**
     * These stay empty and are passed only by the first request in onCreate, so that request sends
     * empty dates.
     */
    var fromDate: String = ""
    var toDate: String = ""

    /**
     * The API callback appends rows to whatever list this field holds, so the adapter must be
     * built on the same list object or notifyDataSetChanged will not show them.
     */
    var itrHistoryList = ArrayList<ItrHistoryModelclass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itr_history)

        ivBackBtnItrhistory.setOnClickListener {
            onBackPressed()
        }

        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // The stored JSON becomes a UserModel whose cus_id is sent with every history request.
        userModel = gson.fromJson(json, UserModel::class.java)

        getItrHistory(userModel.cus_id, fromDate, toDate)


        tvSelectFromDateItrhistory.setOnClickListener {
            getDatePicker() { date ->
                tvSelectFromDateItrhistory.text = date
            }
        }

        tvSelectToDateItrhistory.setOnClickListener {
            getDatePicker() { date ->
                tvSelectToDateItrhistory.text = date
            }
        }


        rv_Itrhistory.layoutManager = LinearLayoutManager(this)
        itrHistoryAdapter = ItrHistoryAdapter(rv_Itrhistory.context, itrHistoryList)
        rv_Itrhistory.adapter = itrHistoryAdapter


        btnGoItrhistory.setOnClickListener {
            compareTwoDates(tvSelectFromDateItrhistory.text.toString(),tvSelectToDateItrhistory.text.toString()   )
        }


    }

    /**
     * Opens a picker set to today that cannot go past the current time. The picker's zero-based
     * month is shifted by one and nothing is zero-padded, so year Y, selectedMonth 2 and day 5
     * give "Y/3/5".
     */
    fun getDatePicker(callback: (String) -> Unit) {
        val cldr = Calendar.getInstance()
        val day = cldr.get(Calendar.DAY_OF_MONTH)
        val month = cldr.get(Calendar.MONTH)
        val year = cldr.get(Calendar.YEAR)
        // date picker dialog
        val picker = DatePickerDialog(this,
            { view, selectedYear, selectedMonth, dayOfMonth ->
                val selectedDate: String = "$selectedYear/${selectedMonth + 1}/$dayOfMonth"
                callback(selectedDate)
            }, year, month, day
        )
        picker.datePicker.maxDate = System.currentTimeMillis()
        picker.show()
    }

    /**
     * Both labels are parsed with yyyy/MM/dd, which still accepts the unpadded month and day from
     * getDatePicker. A to date on or after the from date starts a fresh request; an earlier one
     * only shows a snackbar.
     */
    fun compareTwoDates(date: String, dateafter: String) {
        // Same layout as the dates written by getDatePicker
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        var convertedDate = Date()
        var convertedDate2 = Date()

        try {
            convertedDate = dateFormat.parse(date)
            convertedDate2 = dateFormat.parse(dateafter)

        if (convertedDate2.after(convertedDate) || convertedDate2.equals(convertedDate)) {
            // A new list is made before requesting, so the reply's rows replace the earlier result
            // instead of adding to it, and the adapter below is bound to this new list.
            itrHistoryList = ArrayList<ItrHistoryModelclass>()
            getItrHistory(userModel.cus_id, tvSelectFromDateItrhistory.text.toString(),tvSelectToDateItrhistory.text.toString())

            rv_Itrhistory.layoutManager = LinearLayoutManager(this)
            itrHistoryAdapter = ItrHistoryAdapter(rv_Itrhistory.context, itrHistoryList)
            rv_Itrhistory.adapter = itrHistoryAdapter
        } else {
            AppCommonMethods.onSNACK(rl_main,  "Invalid date")
        }
        } catch (e: ParseException) {
            // Text that fails to parse ends here: no request is sent and a snackbar asks for both dates.
            e.printStackTrace()
            AppCommonMethods.onSNACK(rl_main,  "Please select both dates")
        }
    }

    /**
     * After the default back handling, SelectGstHistory is started anew and this screen is
     * finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectGstHistory::class.java))
        finish()
    }


    /**
     * When no network is available, the progress bar is hidden again and only a toast is shown.
     * With a network, Go stays disabled until the reply handler re-enables it.
     */
    private fun getItrHistory(cus_id: String, fromDate: String, toDate: String) {
        pb_Itrhistory.setVisibility(View.VISIBLE)
        if ((AppCommonMethods(this)).isNetworkAvailable()) {
            btnGoItrhistory.isEnabled = false
            AppApiCalls(this, "GET_ITR_HISTORY", this)
                .getItrHistory(cus_id, fromDate, toDate)
        } else {
            pb_Itrhistory.setVisibility(View.GONE)
            toast(getString(R.string.error_internet))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onAPICallCompleteListner(
        item: Any?,
        flag: String?,
        result: String
    ) {
        // Only replies tagged by getItrHistory are handled.
        if (flag == "GET_ITR_HISTORY") {

            pb_Itrhistory.setVisibility(View.GONE)
            btnGoItrhistory.isEnabled = true
            Log.e("GET_ITR_HISTORY", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Any status text containing "true" counts as success, and "message" is then an array
            // of rows; otherwise "message" is text shown as a toast.
            if (status.contains("true")) {

                val messageCode = jsonObject.getJSONArray("message")
                val length = messageCode.length()
                for (i in 0 until length) {
                    val notifyObjJson = messageCode.getJSONObject(i)
                    itrHistoryModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        ItrHistoryModelclass::class.java
                    )
                    itrHistoryList.add(itrHistoryModel)
                }


                // The whole list is redrawn because the rows were appended to the list that the
                // current adapter holds.
                rv_Itrhistory.adapter!!.notifyDataSetChanged()


            } else {
                val string: String = jsonObject.getString("message")
                toast(string)
            }

        }
    }
}
