/*
 * Shows a list of external links fetched from the server. onCreate runs the USB debugging, root
 * and proxy checks, starts the request through externalLinks, then attaches an ExternalLinkAdapter
 * to the RecyclerView. When the response arrives, onAPICallCompleteListner parses it into
 * ExternalLinkModel rows and refreshes that adapter. The adapter and the activity share
 * externalLinkModelArrayList, so rows added in the callback appear only after
 * notifyDataSetChanged. onResume repeats the three checks each time the screen returns to the
 * foreground.
 */
package com.pelranix.esaypayall.navigation_activities

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.ExternalLinkAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.ExternalLinkModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import pl.droidsonroids.gif.GifTextView

class ExternalLinksActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {
    /**
     * Passed to AppApiCalls as the request flag and compared with the callback flag, so a response
     * is handled only when it carries this same value; it is also the log tag.
     */
    val EXTERNAL_LINKS = "EXTERNAL_LINKS"
    lateinit var externalLinkAdapter: ExternalLinkAdapter
    /**
     * Handed to the adapter by reference. The callback appends to this same list instead of
     * building a new one, and nothing in this class clears it.
     */
    var externalLinkModelArrayList: ArrayList<ExternalLinkModel> = java.util.ArrayList()
    lateinit var userModel: UserModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_external_links)
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()
        externalLinks()
        val rvExternalLink = findViewById<RecyclerView>(R.id.rvExternalLink)
        rvExternalLink.layoutManager = LinearLayoutManager(this)
        externalLinkAdapter = ExternalLinkAdapter(rvExternalLink.context, externalLinkModelArrayList)
        findViewById<RecyclerView>(R.id.rvExternalLink).adapter = externalLinkAdapter
    }

    /**
     * Shows the progress GIF and, when the network is reported available, starts the request
     * tagged EXTERNAL_LINKS; the result comes back through onAPICallCompleteListner. Without a
     * network it hides the GIF again and shows an "Internet Error" toast.
     */
    fun externalLinks() {
        findViewById<GifTextView>(R.id.progress_bar).visibility = View.VISIBLE
        val isInternetAvailable = AppCommonMethods(this).isNetworkAvailable()
        if (isInternetAvailable) {
            val mAPIcall = AppApiCalls(this, EXTERNAL_LINKS, this)
            mAPIcall.getExternalLink()
        } else {
            findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }


    @SuppressLint("LongLogTag")
    @Throws(JSONException::class)
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // equals on a nullable String does not throw, so a null flag simply makes the response be
        // ignored.
        if (flag.equals(EXTERNAL_LINKS)) {
            Log.e(EXTERNAL_LINKS, result)
            // Throws JSONException, as declared above, if result is not a JSON object or has no
            // status field.
            val jsonObj = JSONObject(result)
            val status = jsonObj.getString("status")
            Log.e("status", status)
            // This is a substring test, so a status of "true" passes, while "false" only hides the
            // progress GIF.
            if (status.contains("true")) {
                findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE

                val dataArray = jsonObj.getJSONArray("result")
                val dataArraySize = dataArray.length()
                for (i in 0 until dataArraySize) {
                    val notifyObjJson = dataArray.getJSONObject(i)
                    // Gson maps each element of the result array onto ExternalLinkModel by field
                    // name.
                    val fundRecieveHistoryModel = Gson().fromJson(notifyObjJson.toString(), ExternalLinkModel::class.java)
                    externalLinkModelArrayList.add(fundRecieveHistoryModel)
                }
                findViewById<RecyclerView>(R.id.rvExternalLink).adapter!!.notifyDataSetChanged()
            } else {
                findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 123 reruns only the USB debugging check; other codes go only to the
        // superclass.
        if (requestCode == 123) {
            UsbDebuggingChecker().checkUsbDebuggingStatus(this)
        }
    }

    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this);
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)
        ProxyChecker(this).startChecking()

    }
}
