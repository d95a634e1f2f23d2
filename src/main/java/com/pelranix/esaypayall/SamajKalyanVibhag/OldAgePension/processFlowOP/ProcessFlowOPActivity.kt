/*
 * Shows the old age pension information screen: eligibility text from a string resource rendered
 * as HTML, plus a banner image and a video card filled from a server reply. onCreate starts the
 * request through getYoutubeLink. AppApiCalls reports back through onAPICallCompleteListner with
 * the same "GET_YOUTUBE_LINK" flag. That callback loads the banner with Glide and sets up the card
 * click, which hands the link to openUrl. Without a network connection only a toast is shown, so
 * the banner stays empty and the card does nothing.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.OldAgePension.processFlowOP

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class ProcessFlowOPActivity : AppCompatActivity(),AppApiCalls.OnAPICallCompleteListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_flow_opactivity)
        getYoutubeLink()
        findViewById<ImageView>(R.id.ivBackBtnOP).setOnClickListener {
            onBackPressed()
        }
        var eligibilitytxt = getString(R.string.eligibility_criteria_op)
        findViewById<TextView>(R.id.tvEligibilityOP).text = Html.fromHtml(eligibilitytxt,Html.FROM_HTML_MODE_COMPACT)
    }

    private fun getYoutubeLink() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The tag given here comes back as the callback's flag, so it must match the string
            // checked in onAPICallCompleteListner.
            val mAPIcall = AppApiCalls(this, "GET_YOUTUBE_LINK", this)
            mAPIcall.getYoutubeLink()
        } else
            this.toast(getString(R.string.error_internet))
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_YOUTUBE_LINK")) {
            Log.e(flag, result)
            // JSONObject and getString throw JSONException if the body is not JSON or a key is
            // absent, and nothing here catches it.
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // This is a substring test, so any status text containing "true" counts as success.
            if (status.contains("true")) {
                Glide.with(this)
                    .load(obj.getString("old_age_pension_banner_image"))
                    .into(findViewById<ImageView>(R.id.ivbannerOP));

                findViewById<CardView>(R.id.youtubeLinkOP).setOnClickListener {
                    // The link is read from the captured reply at click time, not when the reply
                    // arrives.
                    var link = obj.getString("old_age_pension_youtube_link")
                    openUrl(link)
                }
            }
        }
    }

    private fun openUrl(link: String) {
        var intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI, and
        // then the tap is silently ignored.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }
}
