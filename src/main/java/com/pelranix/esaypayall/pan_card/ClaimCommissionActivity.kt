/*
 * Shows a sponsor link's name and commission, lets the user pick a gallery image, and submits that
 * image as a string together with the customer id and link id. The picked image lives in the
 * screenshot field from onActivityResult until the submit click, and submitting is refused while
 * that field is empty. The server's reply comes back through onAPICallCompleteListner, tagged with
 * the CLAIM_COMMISSION flag. That handler hides the progress bar, shows the server's message and
 * closes the screen only on success.
 */
package com.pelranix.esaypayall.pan_card

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.SponsorLinkModel
import com.pelranix.esaypayall.model.UserModel
import com.pelranix.esaypayall.network_calls.AppApiCalls
import com.pelranix.esaypayall.utils.AppCommonMethods
import com.pelranix.esaypayall.utils.AppPrefs
import com.pelranix.esaypayall.utils.ImageUtil
import com.pelranix.esaypayall.utils.toast
import kotlinx.android.synthetic.main.activity_claim_commission.*
import org.json.JSONObject

/**
 * Claims the commission of the sponsor link passed under "sponsorLinkModel": the user picks a
 * screenshot of the completed lead from the gallery and sends it with the link id. The claims
 * sent are listed by TrackYourLeadsActivity.
 */
class ClaimCommissionActivity : AppCompatActivity(), AppApiCalls.OnAPICallCompleteListener {

    private val CLAIM_COMMISSION = "CLAIM_COMMISSION"
    /**
     * Request code for the gallery pick; onActivityResult matches it so that only that result sets
     * the screenshot.
     */
    private val GALLERY = 1
    lateinit var sponsorLinkModel: SponsorLinkModel
    lateinit var userModel: UserModel
    /**
     * An empty value means no image has been picked yet, so the submit click stops here before any
     * network check or call.
     */
    var screenshot: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_commission)

        // The launching intent must carry a SponsorLinkModel under this key; with no extras at
        // all, the !! throws.
        sponsorLinkModel = intent.extras!!.getSerializable("sponsorLinkModel") as SponsorLinkModel
        userModel = Gson().fromJson(AppPrefs.getStringPref("userModel", this), UserModel::class.java)

        ivBackBtn.setOnClickListener { onBackPressed() }

        tvClaimLinkName.text = sponsorLinkModel.sclink_name
        // A comm_type of "percent" shows, for example, "Commission: 10%"; any other value shows
        // the rupee sign before the amount instead.
        if (sponsorLinkModel.comm_type.equals("percent")) {
            tvClaimCommission.text = "Commission: " + sponsorLinkModel.commission + "%"
        } else {
            tvClaimCommission.text = "Commission: ${resources.getString(R.string.Rupee)} " + sponsorLinkModel.commission
        }

        ivClaimScreenshot.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY)
        }

        btnClaimCommission.setOnClickListener {
            if (screenshot.isEmpty()) {
                toast(this, "Please upload the screenshot")
            } else if (AppCommonMethods(this).isNetworkAvailable()) {
                pbClaimCommission.visibility = View.VISIBLE
                AppApiCalls(this, CLAIM_COMMISSION, this)
                    .claimCommission(userModel.cus_id, sponsorLinkModel.sponseredCategoriesLinks_id, screenshot)
            } else {
                toast(this, getString(R.string.error_internet))
            }
        }

        tvTrackLeads.setOnClickListener {
            startActivity(Intent(this, TrackYourLeadsActivity::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or an empty result leaves any earlier screenshot and preview as they
        // were.
        if (requestCode == GALLERY && resultCode == RESULT_OK && data?.data != null) {
            val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
            ivClaimScreenshot.setImageBitmap(bitmap)
            // The string from ImageUtil.convert is exactly what claimCommission sends as the
            // screenshot.
            screenshot = ImageUtil.convert(bitmap)
        }
    }

    override fun onAPICallCompleteListner(item: Any?, flag: String?, result: String) {
        // Replies carrying any other flag are ignored here.
        if (flag == CLAIM_COMMISSION) {
            pbClaimCommission.visibility = View.GONE
            Log.e(CLAIM_COMMISSION, result)
            val jsonObject = JSONObject(result)
            val status = jsonObject.getString("status")
            toast(this, jsonObject.getString("message"))
            // A failed claim keeps the screen open with the same screenshot, so the user can tap
            // submit again.
            if (status.contains("true")) {
                finish()
            }
        }
    }
}
