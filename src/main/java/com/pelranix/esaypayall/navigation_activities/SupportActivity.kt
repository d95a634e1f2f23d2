/*
 * Loads the support details for the logged-in user once, on creation, and renders them. onCreate
 * reads the stored user JSON and, when the network is up, shows the progress bar and fires a
 * GET_SUPPORT request with its cus_id. The reply comes back to onAPICallCompleteListner, which
 * hides the bar and then either loads support_image with Glide and shows the HTML
 * Support_description, or toasts the server message.
 */
package com.pelranix.esaypayall.navigation_activities

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_support.*
import org.json.JSONObject

/**
 * Shows the support contact details (an image and an HTML description), as GstSupportActivity
 * does for GST.
 */
class SupportActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    private val GET_SUPPORT = "GET_SUPPORT"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_support)

        val userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        ivBackBtn.setOnClickListener { onBackPressed() }

        if (AppCommonMethods(this).isNetworkAvailable()) {
            pbSupport.visibility = View.VISIBLE
            AppApiCalls(this, GET_SUPPORT, this).getSupport(userModel.cus_id)
        } else {
            toast(this, getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == GET_SUPPORT) {
            pbSupport.visibility = View.GONE
            Log.e(GET_SUPPORT, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            // AppApiCalls reports network failures with status "false", so they land in the else
            // branch and toast the error text.
            if (status.contains("true")) {
                val support = jsonObject.getJSONObject("result")
                Glide.with(this).load(support.getString("support_image")).into(ivSupport)
                // trimIndent strips shared leading indentation and blank edge lines before
                // Html.fromHtml parses the markup.
                tvSupportDescription.text = Html.fromHtml(support.getString("Support_description").trimIndent())
            } else {
                toast(this, jsonObject.getString("message"))
            }
        }
    }
}
