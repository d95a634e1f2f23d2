/*
 * Fetches FSSAI process details from the server and shows them. onCreate wires the back button and
 * starts one GET_PROCESS_FLOW request. The response arrives in onAPICallCompleteListner, which
 * fills two text views from HTML, loads a banner image, and attaches click handlers for a video
 * link and a certificate link. The progress bar is shown before the request and hidden when the
 * network check fails or the matching response comes in. Both the on-screen and system back
 * actions finish this screen and open SelectFssaiActivity.
 */
package com.pelranix.esaypayall.fssai

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.toast

import kotlinx.android.synthetic.main.activity_process_flow_fssai.*

import org.json.JSONObject

class ProcessFlowFssaiActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener{



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process_flow_fssai)

        ivBackBtnProgressFlowFssai.setOnClickListener {
            onBackPressed()
        }

        // hit api and get data
        getProcessFlow()
    }

    /**
     * After the default back handling, SelectFssaiActivity is started explicitly and this screen
     * finished, so back leads to the selection screen rather than to whatever opened this one.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        val intent = Intent(this,SelectFssaiActivity::class.java)
        startActivity(intent)
        finish()
    }


    // Api calls
    private fun getProcessFlow(){
        pb_process_flow.visibility = View.VISIBLE

        // Without a network no request is made, so the spinner is hidden here again and an error
        // toast takes the place of the response.
        if (AppCommonMethods(this).isNetworkAvailable()) {

            var m_apiCalls = AppApiCalls(this,"GET_PROCESS_FLOW",this)
            m_apiCalls.getProcessFlowFssai()

        }else{
            pb_process_flow.visibility = View.GONE
            toast(this, getString(R.string.error_internet))
        }
    }


    /**
     * Only the GET_PROCESS_FLOW flag is handled; a callback with any other flag leaves the screen
     * untouched, including the spinner.
     */
    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        if (flag == "GET_PROCESS_FLOW") {
            pb_process_flow.visibility = View.GONE

            Log.e("GET_PROCESS_FLOW",result)
            val obj = JSONObject(result)
            val statusCode = obj.getString("status")
            Log.e("status",statusCode)
            // The status is tested with a case-sensitive contains, so "true" passes but "TRUE"
            // does not; on failure the "message" field is shown as a toast instead of being read
            // as an object.
            if (statusCode.contains("true")) {
                val jsonObject1 = obj.getJSONObject("message")
                val FSSAI_License_Meaning = jsonObject1.getString("FSSAI_License_Meaning")
                val documents_to_fssai_license = jsonObject1.getString("documents_to_fssai_license")
                val fssai_banner_image = jsonObject1.getString("fssai_banner_image")
                val fssai_download_certificate_link = jsonObject1.getString("fssai_download_certificate_link")

                // The server sends markup, so Html.fromHtml turns it into styled text before
                // display.
                tvFSSAI_License_Meaning.setText(Html.fromHtml(FSSAI_License_Meaning))
                tvdocuments_to_fssai_license.setText(Html.fromHtml(documents_to_fssai_license))

                Glide.with(this).load(fssai_banner_image).into(ivBannerYoutubeFssai)
                // The video link is looked up on each tap, not when the response arrives; a
                // missing key and an empty value both give the same toast and open nothing.
                ivBannerYoutubeFssai.setOnClickListener {
                    if (jsonObject1.has("fssai_youtube_link")) {
                        if (jsonObject1.getString("fssai_youtube_link").isNotEmpty()) {
                            val u = Uri.parse(jsonObject1.getString("fssai_youtube_link"))
                            val intent = Intent(Intent.ACTION_VIEW, u)
                            startActivity(intent)
                        } else{
                            Toast.makeText(this, "FSSAI YouTube link is not available",Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                    } else {
                        Toast.makeText(this, "FSSAI YouTube link is not available",Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }
                }

                // Uses the link captured from this response; any exception from starting the view
                // intent, such as no app able to open it, is caught and only printed.
                tv_downloadFssai.setOnClickListener { try {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(fssai_download_certificate_link)
                    startActivity(i)
                } catch (nfe: Exception) {
                    nfe.printStackTrace()
                } }
            }else {
                toast(this, obj.getString("message"))
            }
        }
    }



}
