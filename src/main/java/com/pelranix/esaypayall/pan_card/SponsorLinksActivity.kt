/*
 * Loads the sponsor links of one category, given by the "sponsor_categories_id" extra, and lists
 * them in a RecyclerView. onCreate starts the network request through AppApiCalls and then
 * attaches an adapter built over externalLinkModelArrayList. The response arrives in
 * onAPICallCompleteListner, which parses each JSON result into a SponsorLinkModel, appends it to
 * that same list and tells the adapter to redraw. The security checks run in onCreate and again in
 * onResume.
 */
package com.pelranix.esaypayall.pan_card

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
import com.pelranix.esaypayall.adapters_recyclerview.SponsorLinkAdapter
import com.pelranix.esaypayall.authentication.ProxyChecker
import com.pelranix.esaypayall.authentication.RootDetector
import com.pelranix.esaypayall.authentication.UsbDebuggingChecker
import com.pelranix.esaypayall.model.SponsorLinkModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods

import java.util.ArrayList

import org.json.JSONObject

import pl.droidsonroids.gif.GifTextView

class SponsorLinksActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    /**
     * Tag passed with the request and matched in the callback to identify this response.
     */
    val SPONSOR_LINKS: String = "SPONSOR_LINKS"

    /**
     * The adapter is built over this same list instance, so appending here and calling
     * notifyDataSetChanged is how rows appear.
     */
    var externalLinkModelArrayList: ArrayList<SponsorLinkModel> = ArrayList()

    lateinit var sponsor_categories_id : String

    lateinit var sponsorCategoryAdapter: SponsorLinkAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_external_links)
        // Check USB debugging status
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Initialize the root detector with the current package manager
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()

        val bundle = intent.extras
        // The category id must arrive in the extras; otherwise the lateinit field is never set and
        // the call below throws UninitializedPropertyAccessException.
        if(bundle!= null) {
            sponsor_categories_id = bundle.getString("sponsor_categories_id").toString()
        }

        // The request is started before the adapter is attached, and the callback reads the
        // adapter with !!.
        externalLinks(sponsor_categories_id)

        findViewById<RecyclerView>(R.id.rvExternalLink).layoutManager = LinearLayoutManager(this)
        sponsorCategoryAdapter = SponsorLinkAdapter(findViewById<RecyclerView>(R.id.rvExternalLink).context, externalLinkModelArrayList)
        findViewById<RecyclerView>(R.id.rvExternalLink).adapter = sponsorCategoryAdapter

    }

    /**
     * Shows the progress GIF, then either starts the request or, with no network, hides it again
     * and shows a toast; nothing is retried.
     */
    fun externalLinks(sponsor_categories_id: String) {
        findViewById<GifTextView>(R.id.progress_bar).visibility = View.VISIBLE

        val appCommonMethods = AppCommonMethods(this)
        if (appCommonMethods.isNetworkAvailable) {
            val mAPIcall = AppApiCalls(this, SPONSOR_LINKS, this)
            mAPIcall.getSponsoredCategoryLinks(sponsor_categories_id)
        } else {
            findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
            Toast.makeText(this, "Internet Error", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Responses with any other flag are ignored.
        if (flag.equals(SPONSOR_LINKS)) {
            Log.e(SPONSOR_LINKS, result)
            logLargeResponse(SPONSOR_LINKS, result)
            // Malformed JSON or a missing "status" or "result" key throws JSONException, which
            // this method does not catch.
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            Log.e("status", status)
            // Any status text containing "true" counts as success; otherwise only the progress GIF
            // is hidden and the list is left unchanged.
            if (status.contains("true")) {
                findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
                val resultArray = jsonObject.getJSONArray("result")
                val length = resultArray.length()
                for (i in 0 until length) {
                    val notifyObjJson = resultArray.getJSONObject(i)
                    // Gson maps each result object's fields onto SponsorLinkModel by name.
                    val fundRecieveHistoryModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        SponsorLinkModel::class.java
                    )
                    // Items are appended without clearing first, so the list grows with each
                    // successful response.
                    externalLinkModelArrayList.add(fundRecieveHistoryModel)
                }
                findViewById<RecyclerView>(R.id.rvExternalLink).adapter!!.notifyDataSetChanged()
            }  else {
                findViewById<GifTextView>(R.id.progress_bar).visibility = View.GONE
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handle result when USB debugging settings are updated
        if (requestCode == 123) {
            // Check usb debugging status
            val usbDebuggingChecker = UsbDebuggingChecker()
            // USB Debugging Check
            usbDebuggingChecker.checkUsbDebuggingStatus(this)
        }
    }

    /**
     * Splits the response into 4000-character pieces for logging, e.g. 9000 characters log as
     * 4000, 4000 and 1000; an empty string, or a length that is an exact multiple of 4000, also
     * logs one empty piece.
     */
    fun logLargeResponse(tag: String, response: String) {
        val maxLength = 4000
        for (i in 0..response.length step maxLength) {
            val chunk = response.substring(i, Math.min(i + maxLength, response.length))
            Log.d(tag, chunk)
        }
    }

    /**
     * Repeats the security checks whenever the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        UsbDebuggingChecker().checkUsbDebuggingStatus(this)

        // Initialize the root detector with the current package manager
        val packageManager: PackageManager = packageManager
        val rootDetector = RootDetector(packageManager)
        rootDetector.showMessageIsRootApp(this)

        val proxyChecker = ProxyChecker(this)
        proxyChecker.startChecking()
    }
}
