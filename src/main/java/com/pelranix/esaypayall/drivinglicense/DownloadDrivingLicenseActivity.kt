/*
 * Shows the steps for downloading a driving licence, loaded from the server for the saved user.
 * onCreate reads the user from preferences, sends the request and binds the steps list to a
 * RecyclerView while that list is still empty. The reply comes back through
 * onAPICallCompleteListner, which appends to that same list, loads a banner image, sets up the
 * video and website links, and refreshes the list view. Leaving the screen opens
 * SelectDrivingLicenseActivity.
 */
package com.pelranix.esaypayall.drivinglicense

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.adapters_recyclerview.DownloadStepAdapter
import com.pelranix.esaypayall.model.DownloadLicenseStepsModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.toast
import org.json.JSONObject

class DownloadDrivingLicenseActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    lateinit var userModel: UserModel
    /**
     * This list is handed to the adapter and later filled by the reply handler. Steps are only
     * appended here and the list is never cleared.
     */
    var downloadLicenseStepsList: ArrayList<DownloadLicenseStepsModel> = ArrayList()
    /**
     * Holds just the most recently parsed step. Each loop pass overwrites it after the previous
     * step was added to the list.
     */
    lateinit var downloadLicenseStepsModel: DownloadLicenseStepsModel
    lateinit var downloadStepAdapter: DownloadStepAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_driving_license)

        /* Get Saved User Object */
        val gson = Gson()
        val json: String? =
            AppPrefs.getStringPref("userModel", this)
        userModel = gson.fromJson(json, UserModel::class.java)

        getDownloadSteps(userModel.cus_id)

        findViewById<ImageView>(R.id.ivBackDownloadLicense).setOnClickListener {
            onBackPressed()
        }

        val rvSteps = findViewById<RecyclerView>(R.id.rvSteps)
        rvSteps.layoutManager = LinearLayoutManager(this)
        // The adapter gets the same list object that onAPICallCompleteListner appends to, so a
        // notifyDataSetChanged call there is enough to show the new steps.
        downloadStepAdapter = DownloadStepAdapter(rvSteps.context, downloadLicenseStepsList)
        rvSteps.adapter = downloadStepAdapter
    }

    private fun getDownloadSteps(cus_id: String) {

        //check for internet connection
        findViewById<ProgressBar>(R.id.pb_downloadLicense).visibility = View.VISIBLE
        // Without a network no request is sent, so the else branch hides the progress bar itself.
        if (AppCommonMethods(this).isNetworkAvailable()) {

            // The flag passed here is the string onAPICallCompleteListner compares against to pick
            // out this reply.
            val mAPIcall = AppApiCalls(
                this,
                "GET_DOWNLOAD_LICENSE_STEPS",
                this
            )
            mAPIcall.getDownloadLicenseSteps(cus_id)
        } else {
            findViewById<ProgressBar>(R.id.pb_downloadLicense).visibility = View.GONE
            toast(
                getString(R.string.error_internet)
            )
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Replies with any other flag are ignored. A null flag also compares false.
        if (flag.equals("GET_DOWNLOAD_LICENSE_STEPS")) {
            findViewById<ProgressBar>(R.id.pb_downloadLicense).visibility = View.GONE
            Log.e("DOWNLOAD_LICENSE_STEPS", "" + result)
            val jsonObject = JSONObject(result)

            val status: String = jsonObject.getString("status")
            Log.e("status", "" + status)

            // The test is a case-sensitive substring match. A status of "true" takes this branch,
            // while "false" falls to the else branch.
            if (status.contains("true")) {

                // On success "message" is an array of step objects, and each one is converted to a
                // DownloadLicenseStepsModel by Gson.
                val messageCode = jsonObject.getJSONArray("message")
                val len = messageCode.length()

                for (i in 0 until len) {
                    val notifyObjJson = messageCode.getJSONObject(i)
                    downloadLicenseStepsModel = Gson().fromJson(
                        notifyObjJson.toString(),
                        DownloadLicenseStepsModel::class.java
                    )
                    downloadLicenseStepsList.add(downloadLicenseStepsModel)
                }

                Glide.with(this).load(jsonObject.getString("banner_image"))
                    .into(findViewById<ImageView>(R.id.ivBannerYoutube))


                // The link is read from the captured reply only when the view is tapped. An empty
                // link makes the tap do nothing.
                findViewById<ImageView>(R.id.ivYoutubeLink).setOnClickListener {
                    val youtubeLink = jsonObject.getString("youtube_link")
                    if (youtubeLink.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(jsonObject.getString("youtube_link"))
                        startActivity(intent)
                    }
                }

                findViewById<Button>(R.id.btnVisitWebiste).setOnClickListener {
                    val websiteLink = jsonObject.getString("website_link")
                    if (websiteLink.isNotEmpty()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(jsonObject.getString("website_link"))
                        startActivity(intent)
                    }
                }

                // This is the adapter set in onCreate, so the steps appended above now appear.
                findViewById<RecyclerView>(R.id.rvSteps).adapter!!.notifyDataSetChanged()
            } else {

                // On failure "message" is read as a plain string and shown as a toast, unlike the
                // array read on success.
                val message = jsonObject.getString("message")
                toast(
                    message
                )
            }
        }
    }

    /**
     * Both the back icon and the system back action end up here. After the default handling, the
     * selection screen is opened and this one is finished.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(
            Intent(this, SelectDrivingLicenseActivity::class.java)
        )
        finish()
    }
}
