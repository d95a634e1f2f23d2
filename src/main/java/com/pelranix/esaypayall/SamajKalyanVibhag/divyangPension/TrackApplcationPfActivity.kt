/*
 * Shows the divyang pension information screen and follows the same flow as the old age pension
 * screen, but reads the divyang_pension keys and fills different views. onCreate renders the
 * eligibility HTML and calls getYoutubeLink. The reply arrives in onAPICallCompleteListner under
 * the "GET_YOUTUBE_LINK" flag, then loads the banner and arms the card to open the video link.
 */
package com.pelranix.esaypayall.SamajKalyanVibhag.divyangPension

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

class TrackApplcationPfActivity : AppCompatActivity(),AppApiCalls.OnAPICallCompleteListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_applcation_pf)
        getYoutubeLink()
        findViewById<ImageView>(R.id.ivBackBtndw).setOnClickListener {
            onBackPressed()
        }
        var eligibilitytxt = getString(R.string.eligibility_criteria)
       findViewById<TextView>(R.id.tvEligibility).text = Html.fromHtml(eligibilitytxt,Html.FROM_HTML_MODE_COMPACT)
    }

    private fun getYoutubeLink() {
        if (AppCommonMethods(this).isNetworkAvailable()) {
            // The callback filters on this exact tag, so the two strings must stay equal.
            val mAPIcall = AppApiCalls(this, "GET_YOUTUBE_LINK", this)
            mAPIcall.getYoutubeLink()
        } else
            this.toast(getString(R.string.error_internet))
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag.equals("GET_YOUTUBE_LINK")) {
            Log.e(flag, result)
            // A malformed body or a missing "status" key throws JSONException here, uncaught.
            val obj = JSONObject(result)
            val status = obj.getString("status")
            Log.e("status", status)
            // Matches by substring, so "true" anywhere in the status value passes.
            if (status.contains("true")) {
                Glide.with(this)
                    .load(obj.getString("divyang_pension_banner_image"))
                    .into(findViewById<ImageView>(R.id.ivbannerDP));

                findViewById<CardView>(R.id.youtubeLinkDP).setOnClickListener {
                    // Read lazily on each tap from the captured reply object.
                    var link = obj.getString("divyang_pension_youtube_link")
                    openUrl(link)
                }
            }
        }
    }


    private fun openUrl(link: String) {
        var intent: Intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        // With no app able to view the URI, resolveActivity returns null and the tap has no
        // effect.
        if(intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        }
    }
}
