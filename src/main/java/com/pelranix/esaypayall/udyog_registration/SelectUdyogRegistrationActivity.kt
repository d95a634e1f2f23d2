/*
 * Menu screen for Udyog registration, offering apply, track history and certificate download.
 * onCreate asks for the UAR details through AppApiCalls tagged "GET_UAR_DETAILS". The reply
 * arrives in onAPICallCompleteListner, which hides the progress bar and parses the JSON. Only when
 * the status is true does it attach the certificate link to the download row, so that row does
 * nothing until then. Apply and track each finish this screen, and back returns to the dashboard.
 */
package com.pelranix.esaypayall.udyog_registration

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.DashboardActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class SelectUdyogRegistrationActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_udyog_registration)
        findViewById<ImageView>(R.id.ivBackBtnBAR).setOnClickListener {
            onBackPressed()
        }
        getUARDetails()
        findViewById<LinearLayout>(R.id.ll_ApplyUdyogReg).setOnClickListener {
            startActivity(Intent(this, UdyogRegistrationActivity::class.java))
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_trackApplicationUar).setOnClickListener{
            startActivity(Intent(this, UdyogAadhaarRegApplicationHistory::class.java))
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, DashboardActivity::class.java))
        finish()
    }

    private fun getUARDetails() {
        // Hidden in the GET_UAR_DETAILS callback, or right away when there is no network.
        findViewById<ProgressBar>(R.id.pb_selectUAR).visibility = View.VISIBLE
        // Without a network no request is made, so the callback never runs and the download row
        // stays inactive.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // This activity is both the context and the listener, and the flag string marks which
            // reply the callback is handling.
            val mAPIcall = AppApiCalls(this, "GET_UAR_DETAILS", this)
            mAPIcall.getUARDetails()
        } else {
            findViewById<ProgressBar>(R.id.pb_selectUAR).visibility = View.GONE
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Replies with other flags are ignored.
        if (flag=="GET_UAR_DETAILS"){
            findViewById<ProgressBar>(R.id.pb_selectUAR).visibility = View.GONE
            Log.e("GET_UAR_DETAILS", result)
            // The reply must be JSON with a "status" field, plus "result" on success or "message"
            // on failure.
            val jsonobj = JSONObject(result)
            val status: String = jsonobj.getString("status")
            Log.e("status", status)
            // This is a substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                val jsonobject_details = jsonobj.getJSONObject("result");
                // The parsed Uri is captured by the click listener, so every tap opens the link
                // from this reply.
                val uarCertiLink= Uri.parse(jsonobject_details.getString("udyog_download_certificate_link"))
                // Opens the certificate download link externally
                findViewById<LinearLayout>(R.id.ll_DownloadUar).setOnClickListener {
                    // ACTION_VIEW lets the system pick an app, such as a browser, to open the
                    // link.
                    val intent = Intent(Intent.ACTION_VIEW, uarCertiLink)
                    startActivity(intent)
                }
            } else {
                val message: String = jsonobj.getString("message")
                toast(message)
            }
        }
    }
}
