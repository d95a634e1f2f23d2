/*
 * Lists a customer's birth-certificate records. It reads the stored userModel JSON, requests the
 * report for its cus_id, and turns each element of the response's result array into a
 * BirthCertificateReportModel shown in a RecyclerView. onCreate attaches an adapter over the
 * still-empty list, so rows appear only once onAPICallCompleteListner fills the list and attaches
 * a fresh adapter.
 */
package com.pelranix.esaypayall.birth_certificate

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.network_calls.AppApiUrl
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs

import org.json.JSONException
import org.json.JSONObject

class BirthCertificateReport : AppCompatActivity(),
    AppApiCalls.OnAPICallCompleteListener, BirthCertificateReportAdapter.ListAdapterListener {

    /**
     * Shared by both adapters; the callback only appends, so a second successful response would
     * add its rows after the first.
     */
    var birthCertificateReportModel = arrayListOf<BirthCertificateReportModel>()
    lateinit var birthCertificateReportAdapter: BirthCertificateReportAdapter
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_birth_certificate_report)
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        // Needs a UserModel saved as JSON under "userModel" before this screen opens; its cus_id
        // drives the request.
        userModel = gson.fromJson<UserModel>(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtn_birth).setOnClickListener {
            onBackPressed()
        }

        // Sent before the RecyclerView is set up; the callback sets the layout manager and adapter
        // again itself.
        getBirthCertReport(userModel.cus_id)

             findViewById<RecyclerView>(R.id.rv_birth_list).layoutManager =
            LinearLayoutManager(this)
        birthCertificateReportAdapter = BirthCertificateReportAdapter(
            findViewById<RecyclerView>(R.id.rv_birth_list).context,
            birthCertificateReportModel,
            this
        )
        // Gives the list an adapter right away, showing no rows until data arrives.
        findViewById<RecyclerView>(R.id.rv_birth_list).adapter = this!!.birthCertificateReportAdapter
        findViewById<RecyclerView>(R.id.rv_birth_list).adapter!!.notifyDataSetChanged()
    }


    fun getBirthCertReport(cus_id:String) {
        val isNetworkAvailable = AppCommonMethods(this).isNetworkAvailable()
        if (isNetworkAvailable) {
            // AppApiUrl.BIRTH_CERT_REPORT doubles as the tag the callback matches.
            val mAPIcall = AppApiCalls(
                this,
                AppApiUrl.BIRTH_CERT_REPORT,
                this
            )
            mAPIcall.getBirthCertReport(
                cus_id
            )
        } else {
            // Offline, no request is made and the list stays empty.
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        //Process the response below
        if (flag.equals(AppApiUrl.BIRTH_CERT_REPORT)) {
            Log.e("BIRTH_CERT_REPORT", result)
            val object1 = JSONObject(result)
            val status = object1.getString("status")
            Log.e("status", status)
            // Any status text containing "true" is success; any other status is ignored without a
            // message.
            if (status.contains("true")) {
                val contacts = object1.getJSONArray("result")
                val length = contacts.length()
                for (i in 0 until length) {
                    val message_obj_json: JSONObject = contacts.getJSONObject(i)
                    // The value is unused, but getString throws when an element lacks name, ending
                    // the callback before the adapter is refreshed.
                    message_obj_json.getString("name")
                    // Gson fills the model's fields from the element's keys by matching names.
                    val model = Gson().fromJson(
                        message_obj_json.toString(),
                        BirthCertificateReportModel::class.java
                    )
                    birthCertificateReportModel.add(model)
                }

                findViewById<RecyclerView>(R.id.rv_birth_list).layoutManager =
                    LinearLayoutManager(this)
                // A new adapter over the same list replaces the one set in onCreate.
                birthCertificateReportAdapter = BirthCertificateReportAdapter(
                    findViewById<RecyclerView>(R.id.rv_birth_list).context,
                    birthCertificateReportModel,
                    this
                )
                findViewById<RecyclerView>(R.id.rv_birth_list).adapter =
                    this!!.birthCertificateReportAdapter
                findViewById<RecyclerView>(R.id.rv_birth_list).adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onClickAtOKButton(mobileRechargeModal: BirthCertificateReportModel) {

    }
}
