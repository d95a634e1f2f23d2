/*
 * Lists the Samaj Kalyan services in a two-column grid, using data from a status request. On
 * creation it shows a progress bar and starts an AppApiCalls request tagged
 * "GET_SMAJKLYAN_STATUS", with this activity as the listener. The reply arrives in
 * onAPICallCompleteListner, which hides the spinner. It then either builds the grid from the
 * "result" array or toasts the server's "message". The screen also expands and collapses a
 * read-more section, and its back navigation always goes to DashboardActivity.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.SkServicesAdapter
import com.pelranix.esaypayall.model.SkServiceModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SelectSamajKalyanActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    lateinit var skServicesAdapter: SkServicesAdapter
    lateinit var skServicesModal: SkServiceModel
    lateinit var userModel: UserModel
    /**
     * Holds every parsed service. Nothing clears it, so each successful response appends to what
     * is already there.
     */
    var skServicesModalArrayList = ArrayList<SkServiceModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_samaj_kalyan)

        findViewById<ImageView>(R.id.ivBackBtnSDL).setOnClickListener {
            onBackPressed()
        }

        // The request starts before userModel is parsed. The callback does not read userModel.
        getSmajKalyanStatus()


        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this@SelectSamajKalyanActivity)
        userModel = gson.fromJson(json, UserModel::class.java)


        // The two icons swap on each click, so exactly one of read-more and read-less is visible,
        // matching the state of the section.
        findViewById<ImageView>(R.id.ivReadMore).setOnClickListener {

            findViewById<LinearLayout>(R.id.ll_readMore).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivReadMore).visibility = View.GONE
            findViewById<ImageView>(R.id.ivReadLess).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.ivReadLess).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_readMore).visibility = View.GONE
            findViewById<ImageView>(R.id.ivReadMore).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ivReadLess).visibility = View.GONE
        }
    }

    private fun getSmajKalyanStatus() {
        findViewById<ProgressBar>(R.id.pbSelect).visibility = View.VISIBLE
        // With no network, the spinner is hidden and a toast shown. No callback follows, so the
        // grid stays empty.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            AppApiCalls(this, "GET_SMAJKLYAN_STATUS", this@SelectSamajKalyanActivity).getSmajKalyanStatus()


        } else {
            findViewById<ProgressBar>(R.id.pbSelect).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this@SelectSamajKalyanActivity, DashboardActivity::class.java))
        finish()
    }


    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        findViewById<ProgressBar>(R.id.pbSelect).visibility = View.GONE
        if (flag == "GET_SMAJKLYAN_STATUS") {
            Log.e("GET_SMAJKLYAN_STATUS", result)
            val `object` = JSONObject(result)
            val status: String? = `object`.getString("status")
            Log.e("status", status!!)

            // This is a substring, case-sensitive check. For example, "true" passes but "True"
            // goes to the message branch.
            if (status.contains("true")) {

                val jsonArray: JSONArray = `object`.getJSONArray("result")

                // Each element is turned back into a string and parsed by Gson into
                // SkServiceModel. skServicesModal ends up holding only the last item.
                for (i in 0 until jsonArray.length()) {
                    val j = jsonArray.getJSONObject(i)
                    val gson = Gson()
                    skServicesModal = gson.fromJson(j.toString(), SkServiceModel::class.java)
                    skServicesModalArrayList.add(skServicesModal)
                }
                val rvServices = findViewById<RecyclerView>(R.id.rvServices)
                // The grid uses two columns, so five services fill three rows. The layout manager
                // and adapter are rebuilt on every successful response.
                rvServices.layoutManager =
                    GridLayoutManager(this@SelectSamajKalyanActivity, 2)
                skServicesAdapter =
                    SkServicesAdapter(
                        rvServices.context,
                        skServicesModalArrayList
                    )
                rvServices.adapter = skServicesAdapter

            } else {
                // When status lacks "true", the reply must carry "message", or getString throws.
                val message: String? = `object`.getString("message")
                toast(message!!)
            }
        }
    }


}
