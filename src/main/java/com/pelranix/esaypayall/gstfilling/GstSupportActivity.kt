/*
 * Shows GST support details for the user saved in preferences. onCreate loads the user and
 * requests support data with this activity as listener; the reply, matched by its GET_GST_SUPPORT
 * flag, fills an image through Glide and a description rendered from HTML, or toasts the server
 * message when the status lacks "true". Back returns to the GST selection screen.
 */
package com.pelranix.esaypayall.gstfilling

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class GstSupportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gst_support)

        //Get User details from shared Preference
        val gson = Gson()
        val json = AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        findViewById<ImageView>(R.id.ivBackBtnGstSupport).setOnClickListener {
            onBackPressed()
        }

        //Call API to get Support
        getGstSupport(userModel.cus_id)
    }

    //Get GET_GST_SUPPORT
    private fun getGstSupport(cus_id: String) {
        findViewById<ProgressBar>(R.id.pb_selectGstSupport).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable) {
            // This activity is its own listener, so the flag string is what tells
            // onAPICallCompleteListner which request finished.
            val mAPIcall = AppApiCalls(this, "GET_GST_SUPPORT", this)
            mAPIcall.getGstSupport(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.pb_selectGstSupport).visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }


    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_GST_SUPPORT")) {
            // The progress bar is hidden before parsing, whatever the status turns out to be.
            findViewById<ProgressBar>(R.id.pb_selectGstSupport).visibility = View.GONE
            Log.e("GET_GST_SUPPORT", result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            if (status.contains("true")) {
                // This local shadows the raw result string parameter from here on and holds the
                // reply's nested result object.
                val result = jsonObject.getJSONObject("result")

                //Set Support Details
                Glide.with(this)
                        .load(result.getString("support_image"))
                        .error(R.drawable.icon_addprofile)
                        .into(findViewById<ImageView>(R.id.ivCustomerGst))
                // trimIndent strips shared leading whitespace, then Html.fromHtml turns the markup
                // into styled text for the label.
                findViewById<TextView>(R.id.tvEmailGstSupport).setText(
                    Html.fromHtml(result.getString("Support_description").trimIndent())
                )
            } else {
                toast(this, jsonObject.getString("message"))
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, SelectGstActivity::class.java))
        finish()
    }
}
