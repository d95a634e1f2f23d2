/*
 * Shows the user's day book for one date as rows of UserDayBookModel, parsed by Gson. The date
 * label is the only source of the date: getDayBook reads it for each request, and both opening the
 * screen and picking a day trigger a request. The single callback refills dayBookList, the list
 * the adapter holds.
 */
package com.pelranix.esaypayall.reports.recharge_reports

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserDayBookModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_day_book.*
import org.json.JSONObject
import java.util.Calendar

/** The day's totals per transaction type, for today or a picked day (yyyy-MM-dd). */
class DayBookActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Set from the stored "userModel" JSON. Only cus_id is sent.
     */
    lateinit var userModel: UserModel
    /**
     * Shared with DayBookAdapter, so it is cleared and refilled in place.
     */
    val dayBookList = ArrayList<UserDayBookModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_day_book)
        ivBackBtn.setOnClickListener { onBackPressed() }
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        rvDayBook.layoutManager = LinearLayoutManager(this)
        rvDayBook.adapter = DayBookAdapter(dayBookList)
        // Also used as the picker's start, so the picker always opens on today's date rather than
        // on the date shown.
        val today = Calendar.getInstance()
        tvDayBookDate.text = String.format("%04d-%02d-%02d", today.get(Calendar.YEAR),
            today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH))
        tvDayBookDate.setOnClickListener {
            val picker = DatePickerDialog(this, { _, year, month, day ->
                tvDayBookDate.text = String.format("%04d-%02d-%02d", year, month + 1, day)
                getDayBook()
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
            // The latest selectable day is now, so no future day can be picked.
            picker.datePicker.maxDate = System.currentTimeMillis()
            picker.show()
        }
        getDayBook()
    }

    /**
     * Sends whatever date the label shows. With no network only a toast appears, and the old rows
     * stay.
     */
    private fun getDayBook() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            progress_bar.visibility = View.VISIBLE
            AppApiCalls(this, "USER_DAYBOOK", this).userDayBook(userModel.cus_id, tvDayBookDate.text.toString())
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Clearing before the status check means a failed reply leaves an empty list and toasts
        // the message.
        if (flag == "USER_DAYBOOK") {
            Log.e("USER_DAYBOOK", result)
            progress_bar.visibility = View.GONE
            val jsonObject = JSONObject(result)
            dayBookList.clear()
            if (jsonObject.getString("status").contains("true")) {
                val cast = jsonObject.getJSONArray("result")
                for (i in 0 until cast.length()) {
                    dayBookList.add(Gson().fromJson(cast.getJSONObject(i).toString(), UserDayBookModel::class.java))
                }
            } else {
                toast(jsonObject.getString("message"))
            }
            rvDayBook.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Each row shows type, cnt and bal from one UserDayBookModel.
     */
    class DayBookAdapter(private val list: List<UserDayBookModel>) : RecyclerView.Adapter<DayBookAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_list_day_book, parent, false))

        override fun getItemCount() = list.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val model = list[position]
            holder.tvDayBookType.text = model.type
            holder.tvDayBookCount.text = "Transactions : ${model.cnt}"
            holder.tvDayBookAmount.text = "Amount : ${model.bal}"
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvDayBookType: TextView = itemView.findViewById(R.id.tvDayBookType)
            val tvDayBookCount: TextView = itemView.findViewById(R.id.tvDayBookCount)
            val tvDayBookAmount: TextView = itemView.findViewById(R.id.tvDayBookAmount)
        }
    }
}
