/*
 * Shows one tracked application read-only. A TrackFssaiModel is passed as a serializable intent
 * extra under "trackFssaiModel", and its fields are copied one by one into text views. Back,
 * including the toolbar icon, opens TrackFssaiApplicationHistoryActivity and finishes this screen.
 */
package com.pelranix.esaypayall.fssai

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelranix.esaypayall.R
import com.pelranix.esaypayall.model.TrackFssaiModel
import kotlinx.android.synthetic.main.activity_fssai_application_details.*

class FssaiApplicationDetails : AppCompatActivity() {
    lateinit var trackFssaiModel: TrackFssaiModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fssai_application_details)

        // The cast is to a non-null type, so onCreate fails if the extra is missing or is of
        // another type.
        trackFssaiModel =
            intent.getSerializableExtra("trackFssaiModel") as TrackFssaiModel

        ivBackBtnFssai.setOnClickListener {
            onBackPressed()
        }
        tvAppliedDateFssai.setText( trackFssaiModel.fssai_add_datetime)
        tvStatusFssai.setText( trackFssaiModel.fssai_status)
        tvApplicationNumberFssai.setText( trackFssaiModel.fssai_id)
        tvNameFssai.setText( trackFssaiModel.fssai_applicant_name)
        tvEmailFssai.setText( trackFssaiModel.fssai_email_id)
        tvContactNoFssai.setText( trackFssaiModel.fssai_mobile)
        tvCategoryFssai.setText( trackFssaiModel.fssai_type)
        tvWhatsAppNoFssai.setText( trackFssaiModel.fssai_using_whatsapp)
        tvRemarkFssai.setText( trackFssaiModel.fssai_remark)
        tvfssai_about_business.setText( trackFssaiModel.fssai_about_business)
        // The amount is shown after a fixed label. For example, "500" appears as "Amount Paid :
        // 500".
        tvTotalFssai.setText("Amount Paid : "+ trackFssaiModel.fssai_amount)

    }

    // Back explicitly restarts the history screen and finishes this one, rather than relying only
    // on the back stack.
    override fun onBackPressed() {
        super.onBackPressed()

        startActivity(
            Intent(
                this@FssaiApplicationDetails,
                TrackFssaiApplicationHistoryActivity::class.java
            )
        )
        finish()
    }
}
