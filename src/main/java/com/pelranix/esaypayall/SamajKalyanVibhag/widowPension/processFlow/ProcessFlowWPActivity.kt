/*
 * Shows the widow pension process-flow screen. onCreate renders an HTML eligibility string into a
 * text view and sends one request tagged GET_YOUTUBE_LINK. The reply comes back through
 * onAPICallCompleteListner, which parses the JSON. When the status holds "true", it loads the
 * banner with Glide and wires the video card to openUrl with the returned link. Nothing is kept in
 * fields; the parsed object lives on only inside the card's click listener.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.widowPension.processFlow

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

class ProcessFlowWPActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_flow_wpactivity)
        // The request must follow setContentView, since its callback looks up ivbannerWP and
        // youtubeLinkWP.
        getYoutubeLink()
        findViewById<ImageView>(R.id.ivBackBtnWp).setOnClickListener {
            onBackPressed()
        }
        val eligibilityCriteria = getString(R.string.eligibility_criteria_Wp)
        // The two-argument Html.fromHtml with FROM_HTML_MODE_COMPACT is an API 24 method.
        findViewById<TextView>(R.id.tvEligibilityWP).text = Html.fromHtml(
            eligibilityCriteria,
            Html.FROM_HTML_MODE_COMPACT
        )
    }

    private fun getYoutubeLink() {
        // With no network no request is sent, so the banner keeps its layout image and the card
        // gets no click listener.
        if (AppCommonMethods(this).isNetworkAvailable()) {
            val mAPIcall = AppApiCalls(this, "GET_YOUTUBE_LINK", this)
            mAPIcall.getYoutubeLink()
        } else {
            toast(getString(R.string.error_internet))
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // The flag must match the tag given to AppApiCalls in getYoutubeLink.
        if (flag == "GET_YOUTUBE_LINK") {
            Log.e("GET_YOUTUBE_LINK", result)
            val jsonObject = JSONObject(result)

            val status = jsonObject.getString("status")
            Log.e("status", status)
            // A substring test: a status of "true" passes, "false" does not, and a JSON boolean
            // true also passes because getString returns it as "true".
            if (status.contains("true")) {
                Glide.with(this)
                    .load(jsonObject.getString("widow_pension_banner_image"))
                    .into(findViewById<ImageView>(R.id.ivbannerWP))
                // The link is read from the captured JSON object each time the card is tapped;
                // getString throws JSONException if the key is absent.
                findViewById<CardView>(R.id.youtubeLinkWP).setOnClickListener {
                    openUrl(
                        jsonObject.getString("widow_pension_youtube_link")
                    )
                }
            }
        }
    }

    private fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // resolveActivity returns null when no installed app can view the URI, and then the tap
        // does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
}
