/*
 * Shows a passport help page whose content comes from the server: onCreate starts one request, and
 * the answer arrives later in onAPICallCompleteListner. getProcessFlow shows the progress bar
 * first. The bar is hidden either at once when offline, or in the callback once the reply with the
 * matching flag arrives. A successful reply fills four HTML text blocks and a banner image, and
 * tapping the banner opens the passport YouTube link. Back navigation always returns to
 * SelectPassportActivity.
 */
package com.pelranix.esaypayall.passport

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

/**
 * Implements the API listener so the request created in getProcessFlow reports back to this same
 * activity.
 */
class ProcessFlowPassportActivity : AppCompatActivity() ,AppApiCalls.OnAPICallCompleteListener{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_flow_passport)

        findViewById<ImageView>(R.id.ivBackBtnProgressFlowpp).setOnClickListener {
            onBackPressed()
        }
        // Runs each time onCreate runs, so every new instance fetches the content again.
        getProcessFlow()
    }

    private fun getProcessFlow() {
        // Each branch must hide this bar: the offline branch does it below, and the online branch
        // does it only in the callback.
        findViewById<ProgressBar>(R.id.pb_process_flow).visibility = View.VISIBLE
        if (AppCommonMethods(this).isNetworkAvailable()) {

            // The flag passed here is the value the callback compares against, so the two strings
            // must stay identical or the reply is ignored.
            val mAPIcall = AppApiCalls(this, "GET_PROCESS_FLOW", this)
            mAPIcall.getProcessFlow()
        } else {
            findViewById<ProgressBar>(R.id.pb_process_flow).visibility = View.GONE
            this.toast(getString(R.string.error_internet))
        }
    }
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {

        // Replies with any other flag are skipped entirely, leaving the views untouched.
        if (flag == "GET_PROCESS_FLOW") {
            findViewById<ProgressBar>(R.id.pb_process_flow).visibility = View.GONE
            Log.e("GET_PROCESS_FLOW", result)
            // A body that is not valid JSON makes this constructor throw JSONException, which
            // nothing here catches.
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)

            // This is a substring check, so a status of "true" takes this branch and "false" falls
            // to the error toast.
            if (status.contains("true")) {
                // getString throws when a key is missing, so the reply must carry all four text
                // fields and the banner key; only the YouTube link is read with has/optString.
                val notifyObject = jsonObject.getJSONObject("message")
                val passport_application_steps = notifyObject.getString("passport_application_steps")
                val documents_to_apply_for_passport = notifyObject.getString("documents_to_apply_for_passport")
                val application_processing_time = notifyObject.getString("application_processing_time")
                val eligibility_requirement = notifyObject.getString("eligibility_requirement")


                // Server values are HTML, and Html.fromHtml turns them into styled text for each
                // TextView.
                findViewById<TextView>(R.id.tvPassportApplicationSteps).text =Html.fromHtml(passport_application_steps)
                findViewById<TextView>(R.id.tvDocumentsToApplyForPassport).text= Html.fromHtml(documents_to_apply_for_passport)
                findViewById<TextView>(R.id.tvApplicationProcessingTime).text= Html.fromHtml(application_processing_time)
                findViewById<TextView>(R.id.tvEligibilityRequirement).text= Html.fromHtml(eligibility_requirement)

                Glide.with(this).load(notifyObject.getString("passport_banner_image"))
                    .into(findViewById<ImageView>(R.id.ivBannerYoutubePf))

                Log.d("Passport_youtube",notifyObject.optString("passport_youtube_link"))
                // The listener keeps notifyObject, so the link is checked again on every tap.
                findViewById<ImageView>(R.id.ivBannerYoutubePf).setOnClickListener(View.OnClickListener {


                    if (notifyObject.has("passport_youtube_link")){
                        val youtube = notifyObject.getString("passport_youtube_link")
                        // An empty link string gets the same toast as a missing key.
                        if (youtube != null && youtube.length != 0)
                        {
                            val launchBrowser = Intent(Intent.ACTION_VIEW, Uri.parse(notifyObject.getString("passport_youtube_link")))
                            startActivity(launchBrowser)
                        }else{
                            Toast.makeText(this,"Passport YouTube link is not available",Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(this,"Passport YouTube link is not available",Toast.LENGTH_SHORT).show()
                    }
                })
            }else{
                // On failure, "message" is read as a plain string, whereas on success it is an
                // object.
                toast(jsonObject.getString("message"))
            }
        }


    }
    /**
     * After the default back handling, this explicitly opens SelectPassportActivity and closes
     * this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this,SelectPassportActivity::class.java))
        this.finish()
    }
}
